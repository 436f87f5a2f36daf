/*
 * Each test runs scripts through the module's player methods, then finds the player view in the
 * activity's window and reads its layout and the engine's fields to check what the calls changed.
 * Since run clears the answers first, index 0 is the first answer of the latest run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoScalingMode;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.view.speed.SpeedView;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * The player jobs, run through the module as the start joins it.
 */
public class PlayerTest extends PageTest {

    static final String PLAY = "{'call':'play','params':{'url':'https://example.com/a.mp4'}},";

    /**
     * Depth-first search in child order: the first AliyunVodPlayerView found wins, and null means
     * there is none in the tree.
     */
    static AliyunVodPlayerView find(View view) {
        if (view instanceof AliyunVodPlayerView) {
            return (AliyunVodPlayerView) view;
        }
        // The loop condition stops at once for a leaf, since only a ViewGroup has children to
        // walk.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AliyunVodPlayerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    AliyunVodPlayerView player() {
        // Searching from the decor view finds the player whether it sits in the page container or
        // was moved into the content view on rotation.
        return find(page.activity.get().getWindow().getDecorView());
    }

    AliyunVodPlayer engine() {
        return (AliyunVodPlayer) player().getmAliyunVodPlayer();
    }

    @Test
    public void initInsertsOnePlayerAtRect() throws Exception {
        // The second init answers false while the first player stays at the rect given first:
        // margins 10 and 20, size 320 by 180.
        run(INIT + "{'call':'init','params':{}}");
        has("init -> {'status':true}");
        has("init -> {'status':false}");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) player().getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(320, params.width);
        assertEquals(180, params.height);
        // screenMode and endType 0 select FIT and UNLOOP
        assertEquals(VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT, engine().scalingMode);
        assertEquals(false, engine().circlePlay);
    }

    @Test
    public void playsUrlToTheEndWithEvents() throws Exception {
        // The first play comes before init, so it answers false; the end event arrives only after
        // a further 4100 ms of waiting.
        run(PLAY + INIT + "{'call':'addEventListener'}," + PLAY + "{'wait':1000}");
        assertEquals("play -> {\"status\":false}", page.answers.get(0));
        has("play -> {'status':true}");
        has("addEventListener -> {'eventType':'firstframe','status':true}");
        run("{'wait':4100}");
        has("addEventListener -> {'eventType':'end','status':true}");
    }

    @Test
    public void playsFsFileAndStsVidOrReportsErrors() throws Exception {
        run(INIT + "{'call':'addEventListener'},{'call':'play','params':{'url':'fs://missing.mp4'}}");
        has("addEventListener -> {'status':true,'eventType':'error','code':404,'codex':0,'message':'no such file:");
        new File(page.activity.get().getFilesDir(), "here.mp4").createNewFile();
        run("{'call':'play','params':{'url':'fs://here.mp4'}}");
        has("addEventListener -> {'eventType':'firstframe','status':true}");
        // With the accessKeySecret empty, the sts play reports 401 through the event listener;
        // with all four values given it reaches firstframe.
        run("{'call':'play','params':{'sts':{'vid':'v1','accessKeyId':'id','accessKeySecret':'','securityToken':'t'}}}");
        has("addEventListener -> {'status':true,'eventType':'error','code':401,'codex':0,'message':'vid or credential missing'}");
        run("{'call':'play','params':{'sts':{'vid':'v1','accessKeyId':'id','accessKeySecret':'s','securityToken':'t'}}}");
        has("addEventListener -> {'eventType':'firstframe','status':true}");
    }

    @Test
    public void pauseHoldsAndSeekMovesThePosition() throws Exception {
        // 1000 ms of play, then pause and a further 1000 ms, leave the position at 1000; seeking
        // to 3000 reads back 3000.
        run(INIT + PLAY + "{'wait':1000},{'call':'pause'},{'wait':1000},"
                + "{'call':'getCurrentPosition'},{'call':'seekTo','params':{'process':3000}},{'call':'getCurrentPosition'}");
        has("pause -> {'status':true}");
        has("getCurrentPosition -> {'status':true,'currentPosition':1000}");
        has("seekTo -> {'status':true}");
        has("getCurrentPosition -> {'status':true,'currentPosition':3000}");
    }

    @Test
    public void stopEndsThePlayerAndInitWorksAgain() throws Exception {
        run(INIT + PLAY + "{'call':'stop'}");
        has("stop -> {'status':true}");
        assertEquals(null, player());
        // After stop, each player call answers false, stop included.
        String[] calls = {"play", "pause", "seekTo", "getCurrentPosition", "isFullScreen", "unfull", "getSDKVersion", "setPlaySpeed",
                "setDefaultDecoder", "stop"};
        for (String call : calls) {
            run("{'call':'" + call + "'}");
            assertEquals(call + " -> {\"status\":false}", page.answers.get(0));
        }
        run("{'call':'init','params':{}}," + PLAY + "{'rotate':'landscape'},{'rotate':'portrait'},{'call':'stop'}");
        has("init -> {'status':true}");
        has("play -> {'status':true}");
        // the next player goes where the page is now
        ViewGroup content = page.activity.get().findViewById(android.R.id.content);
        // The content view's first child is the container around the web view; moving the web view
        // into a new layout checks that init places the player in the web view's current parent.
        ViewGroup first = (ViewGroup) content.getChildAt(0);
        View web = first.getChildAt(0);
        RelativeLayout other = new RelativeLayout(page.activity.get());
        first.removeView(web);
        other.addView(web);
        content.addView(other);
        run(INIT + PLAY + "{'rotate':'landscape'},{'rotate':'portrait'}");
        has("init -> {'status':true}");
        assertEquals(other, player().getParent());
    }

    @Test
    public void unfullLeavesFullScreen() throws Exception {
        run(INIT);
        // The view is switched to full screen directly, outside any script step, so unfull has a
        // full screen to leave.
        player().changeScreenMode(AliyunScreenMode.Full);
        run("{'call':'isFullScreen'},{'call':'unfull'}");
        has("isFullScreen -> {'status':true}");
        run("{'call':'isFullScreen'}");
        has("isFullScreen -> {'status':false}");
        // Leaving full screen requests portrait and hides the speed menu.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.activity.get().getRequestedOrientation());
        assertEquals(View.GONE, player().getSpeedView().getVisibility());
    }

    @Test
    public void getSDKVersionTellsTheEnginesVersion() throws Exception {
        run(INIT + "{'call':'getSDKVersion'}");
        has("getSDKVersion -> {'status':true,'version':'" + AliyunVodPlayer.getSDKVersion());
    }

    @Test
    public void setPlaySpeedSnapsToTheMenuStepBelow() throws Exception {
        run(INIT);
        // Pairs of requested and expected speed: values snap down to a menu step, 0.5 rises to the
        // lowest step, 0.8, and 3 falls to the top step, 2.
        double[][] cases = {{0.5, 0.8}, {1, 1}, {1.3, 1.25}, {1.9, 1.5}, {3, 2}};
        for (double[] c : cases) {
            run("{'call':'setPlaySpeed','params':{'speed':" + c[0] + "}}");
            has("setPlaySpeed -> {'status':true}");
            assertEquals(c[1], engine().speed, 0.001);
        }
    }

    @Test
    public void setDefaultDecoderReachesTheEngine() throws Exception {
        run(INIT + "{'call':'setDefaultDecoder','params':{'decoderType':1}}");
        assertEquals(1, engine().decoderType);
    }

    @Test
    public void setLoggerGetsEveryLogLine() throws Exception {
        // setLogger called before init must receive the log lines that init itself writes.
        run("{'call':'setLogger'}," + INIT);
        has("setLogger -> {'logger':'init 1'}");
        has("setLogger -> {'logger':'init 4'}");
    }

    @Test
    public void menuTapsReachCallbacksAndFitIsAppliedAtFirstFrame() throws Exception {
        // Each tap hits a menu item by its exact text; CROP gives screenMode 2, LOOP gives endType
        // 2 and circlePlay, and OneHalf gives speed 1.5.
        run(INIT + "{'call':'setScreenMode'},{'call':'setPlayEndType'},{'tap':'CROP'},{'tap':'LOOP'},{'tap':'OneHalf'}");
        has("setScreenMode -> {'status':true,'screenMode':2}");
        has("setPlayEndType -> {'status':true,'endType':2}");
        assertTrue(engine().circlePlay);
        assertEquals(1.5, engine().speed, 0.001);
        player().getSpeedView().setFitMode(SpeedView.MenuItem.FIT);
        run(PLAY);
        assertEquals(VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, engine().scalingMode);
    }

    @Test
    public void turningTheDeviceMovesThePlayerIntoTheWindowAndBack() throws Exception {
        // Landscape moves the player straight into the content view at full width; portrait
        // returns it one level down, inside the page container, at the rect's width of 320.
        run(INIT + "{'rotate':'landscape'}");
        View content = page.activity.get().findViewById(android.R.id.content);
        assertEquals(content, player().getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player().getLayoutParams().width);
        run("{'rotate':'portrait'}");
        assertEquals(content, ((View) player().getParent()).getParent());
        assertEquals(320, player().getLayoutParams().width);
    }

    @Test
    public void screenOnAndOffAreLogged() throws Exception {
        // Each broadcast must produce one logger answer, and the logged texts end in a colon and a
        // space.
        run("{'call':'setLogger'}," + INIT + "{'screen':'off'},{'screen':'on'}");
        has("setLogger -> {'logger':'onScreenOff: '}");
        has("setLogger -> {'logger':'onScreenOn: '}");
    }

    @Test
    public void onlyItsOwnActivitysDestructionTearsThePlayerDown() throws Exception {
        run(INIT);
        // Destroying another activity must leave the player in place; destroying the page's own
        // activity makes the next pause answer false.
        Robolectric.buildActivity(android.app.Activity.class).setup().destroy();
        assertNotNull(player());
        run("{'destroy':true},{'call':'pause'}");
        has("pause -> {'status':false}");
    }
}
