/*
 * Builds the page on the first run and keeps activity, module and answers in public fields, so
 * later runs act on the same page and module. Each script step is handled by the first key it has
 * among call, wait, rotate, tap, screen and destroy; a step with none of them only gets the looper
 * idle that follows every step. A call step reaches the module's jsmethod_ method by reflection,
 * and each answer goes through print into answers.
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Does the APICloud engine's part for the module named in module.json: a page (a UZWebView in the
 * activity's window container), the module created for it, and the steps of the script file given by
 * -Dscript=FILE, each answer printed on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class ZlPlayerExample {

    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    public ActivityController<Activity> activity;
    public Object module;

    @Test
    public void run() throws Exception {
        run(new String(Files.readAllBytes(Paths.get(System.getProperty("script")))));
    }

    public void run(String script) throws Exception {
        if (module == null) {
            activity = Robolectric.buildActivity(Activity.class).setup();
            RelativeLayout container = new RelativeLayout(activity.get());
            UZWebView page = new UZWebView(activity.get());
            container.addView(page);
            activity.get().setContentView(container);
            // module.json must name, under "class", a class with a public constructor taking a
            // UZWebView; otherwise this throws and the run fails.
            String name = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json")))).getString("class");
            module = Class.forName(name).getConstructor(UZWebView.class).newInstance(page);
        }
        JSONArray steps = new JSONArray(script);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("call")) {
                call(step.getString("call"), step.optJSONObject("params"));
            } else if (step.has("wait")) {
                // The real sleep lets worker threads progress while the main looper's clock moves
                // by the same slice, so delayed posts come due; a wait of 25 takes three 10 ms
                // slices, 30 ms in all.
                for (long ms = 0; ms < step.getLong("wait"); ms += 10) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                }
            } else if (step.has("rotate")) {
                // Anything but "landscape" selects portrait; the application passes the change on
                // to its registered ComponentCallbacks, ConfigurationController among them.
                RuntimeEnvironment.setQualifiers("+" + (step.getString("rotate").equals("landscape") ? "land" : "port"));
                RuntimeEnvironment.getApplication().onConfigurationChanged(activity.get().getResources().getConfiguration());
            } else if (step.has("tap")) {
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches case-insensitive parts of texts, so the filter keeps
                // only exact matches; with none, get() throws and the run stops.
                activity.get().getWindow().getDecorView().findViewsWithText(found, step.getString("tap"), View.FIND_VIEWS_WITH_TEXT);
                found.stream().filter(v -> ((TextView) v).getText().toString().equals(step.optString("tap")))
                        .findFirst().get().performClick();
            } else if (step.has("screen")) {
                activity.get().sendBroadcast(new Intent(step.getString("screen").equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            } else if (step.has("destroy")) {
                // The fields keep the destroyed activity and its module, so later runs go on using
                // them.
                activity.pause().stop().destroy();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private void call(String method, JSONObject params) throws Exception {
        UZModuleContext context = new UZModuleContext(params == null ? new JSONObject() : params, activity.get(),
                (ret, err, del) -> print(method + " -> " + (err == null ? ret : "error " + ret + " " + err)));
        try {
            // A module without a public jsmethod_ method of that name throws NoSuchMethodException
            // out of run, while an exception inside the method becomes an answer line.
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        } catch (InvocationTargetException e) {
            print(method + " -> exception " + e.getCause().getMessage());
        }
    }

    private void print(String line) {
        System.out.println(line);
        answers.add(line);
    }
}
