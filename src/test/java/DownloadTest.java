/*
 * Each test writes the VOD folder the stub manager copies from, then runs scripts through the
 * module's download methods and checks the answers and the files written. events() reduces the
 * initDownloader answers, which carry the download events, to a comma-joined list of event names
 * to match against the expected order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

/**
 * The download jobs, against a VOD folder of two videos: v1 in HD and SD, v2 in HD.
 */
public class DownloadTest extends PageTest {

    /**
     * The JSON parser accepts single-quoted strings, so scripts keep them; has() swaps them for
     * double quotes when matching.
     */
    static final String STS = "'accessKeyId':'id','accessKeySecret':'secret','securityToken':'token'";
    static final String V1 = "{'call':'startDownload','params':{'vid':'v1','quality':'HD','format':'mp4'}},";
    static final String V2 = "{'vid':'v2','quality':'HD','format':'mp4'}";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    String init;

    @Before
    public void makeVodFolder() throws Exception {
        // 200000 bytes take 25 reads of 8 KB at 20 ms each in the stub, about half a second, so
        // stop, remove and destroy can land mid-copy.
        Files.write(new File(dir.newFolder("vod", "v1"), "HD.mp4").toPath(), new byte[200000]);
        Files.write(new File(dir.getRoot(), "vod/v1/SD.mp4").toPath(), new byte[1000]);
        Files.write(new File(dir.newFolder("vod", "v2"), "HD.mp4").toPath(), new byte[1000]);
        System.setProperty("vod.dir", dir.getRoot() + "/vod");
        // maxNums 1 lets only one download run, so a second start is queued with a wait event.
        init = "{'call':'initDownloader','params':{'downloadDir':'" + dir.getRoot() + "/dl','maxNums':1}},";
    }

    String events() {
        // Answers without an "event" field do not match the pattern and stay whole in the list.
        return page.answers.stream().filter(l -> l.startsWith("initDownloader -> "))
                .map(l -> l.replaceAll(".*\"event\":\"(\\w+)\".*", "$1")).collect(Collectors.joining(","));
    }

    @Test
    public void prepareThenStartDownloadsTheFile() throws Exception {
        run(init + "{'call':'prepareDownload','params':{'vid':'v1'," + STS + "}}," + V1 + "{'wait':1500}");
        has("prepareDownload -> {'status':true}");
        has("'event':'prepared','mediaInfos':[{'vid':'v1','quality':'HD','format':'mp4','title':'','size':200000,"
                + "'progress':0,'status':'Prepare','savePath':''},{'vid':'v1','quality':'SD'");
        assertTrue(events(), events().matches("prepared,start(,progress)+,completion"));
        // The answers' JSON writes each / as \/, so the expected path is escaped the same way.
        has("'progress':100,'status':'Complete','savePath':'" + dir.getRoot().toString().replace("/", "\\/") + "\\/dl\\/v1_HD.mp4'");
        assertEquals(200000, new File(dir.getRoot(), "dl/v1_HD.mp4").length());
    }

    @Test
    public void stopAndRemoveChangeTheList() throws Exception {
        // v1 runs, v2 queues (wait), stopping v2 sends a stop, and removing the running v1 sends
        // the second stop, leaving only v2 listed.
        run(init + V1 + "{'call':'startDownload','params':" + V2 + "},{'call':'stopDownload','params':" + V2 + "},"
                + "{'call':'removeDownload','params':{'vid':'v1','quality':'HD','format':'mp4'}},{'call':'getDownloadList'}");
        // v1's start and progress come whenever its worker gets to them
        assertEquals("wait,stop,stop", events().replaceAll("(start|progress),", ""));
        has("stopDownload -> {'status':true}");
        has("removeDownload -> {'status':true}");
        has("getDownloadList -> {'status':true,'mediaInfos':[{'vid':'v2','quality':'HD','format':'mp4','title':'','size':0,'progress':0,'status':'Stop'");
        // Gives v1's worker time to reach its next ownership check and quit, after which no file
        // of v1 may remain.
        run("{'wait':500}");
        assertFalse(new File(dir.getRoot(), "dl/v1_HD.mp4").exists());
    }

    @Test
    public void refreshAsksThePageForCredentials() throws Exception {
        run(init + "{'call':'setRefreshStsCallback'}," + V1 + "{'wait':300},{'call':'setSts','params':{" + STS + "}},{'wait':2500}");
        has("setRefreshStsCallback -> {'status':true}");
        has("setSts -> {'status':true}");
        has("'event':'completion'");
        // No setSts follows, so the refresh must yield no credentials within the 33 s, and the
        // stub ends the download with 401.
        run(V1 + "{'wait':33000}");
        has("'status':'Error','savePath':''}],'code':401}");
    }

    @Test
    public void unknownVidOrEmptyCredentialIsAnError() throws Exception {
        // v9 has no folder, giving 404; an empty accessKeyId gives 401, which the stub checks
        // before the folder.
        run(init + "{'call':'prepareDownload','params':{'vid':'v9'," + STS + "}},"
                + "{'call':'prepareDownload','params':{'vid':'v1','accessKeyId':'','accessKeySecret':'s','securityToken':'t'}}");
        has("{'vid':'v9','quality':'','format':'','title':'','size':0,'progress':0,'status':'Error','savePath':''}],'code':404}");
        has("{'vid':'v1','quality':'','format':'','title':'','size':0,'progress':0,'status':'Error','savePath':''}],'code':401}");
    }

    @Test
    public void downloadMethodsNeedInitDownloader() throws Exception {
        String[] calls = {"setRefreshStsCallback", "prepareDownload", "startDownload", "stopDownload", "removeDownload", "getDownloadList"};
        for (String call : calls) {
            run("{'call':'" + call + "'}");
            assertEquals(call + " -> {\"status\":false}", page.answers.get(page.answers.size() - 1));
        }
    }

    @Test
    public void noEventReachesThePageAfterItsActivityIsDestroyed() throws Exception {
        // The worker copies on after the activity is destroyed, so the file is complete even
        // though no completion reaches the page.
        run(INIT + init + V1 + "{'destroy':true},{'wait':2500}");
        assertFalse(events(), events().contains("completion"));
        assertEquals(200000, new File(dir.getRoot(), "dl/v1_HD.mp4").length());
    }
}
