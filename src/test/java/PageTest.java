import static org.junit.Assert.assertTrue;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page with the module, as the start joins them, that runs script steps and checks the answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

    static final String INIT = "{'call':'init','params':{'rect':{'x':10,'y':20,'w':320,'h':180}}},";
    final ZlPlayerExample page = new ZlPlayerExample();

    void run(String steps) throws Exception {
        page.answers.clear();
        page.run("[" + steps.replaceAll(",$", "") + "]");
    }

    void has(String line) {
        String want = line.replace('\'', '"');
        assertTrue(page.answers + " lacks " + want, page.answers.stream().anyMatch(l -> l.contains(want)));
    }
}
