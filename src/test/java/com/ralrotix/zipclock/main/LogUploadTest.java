/*
 * Checks that the application's log export reaches the test server's logger endpoint intact. A
 * temporary log file is written and exported with store, owner and device ids. The single upload
 * the server records must carry those ids, today's business date and the original text after
 * decompression.
 */
package com.ralrotix.zipclock.main;

import com.calvolia.foundation.HWApplication;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The log upload: exportFileToServer sends the compressed log file to the logger URL setting. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void uploadedLogReachesTheLoggerDecompressedWithItsIds() throws Exception {
        // Called only for its side effect before the export; the returned server is not used here.
        AppTestSupport.server();
        Path log = Files.createTempFile("zipclock", ".log");
        Files.writeString(log, "10:02 clock in failed\n10:03 retried\n");
        ((HWApplication) RuntimeEnvironment.getApplication()).exportFileToServer(11L, 22L, "device-7", log.toString());
        AppTestSupport.settle();

        List<Map<String, Object>> uploads = AppTestSupport.server().logUploads();
        assertEquals(1, uploads.size());
        // busiDate is today's date in MM/dd/yyyy, so the check assumes the date does not change
        // between the export and this line.
        assertEquals(Map.of("ownerID", 22L, "storeID", 11L, "typeID", "ZipClock_Log", "deviceID", "device-7",
                "busiDate", LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
                "text", "10:02 clock in failed\n10:03 retried\n"), uploads.get(0));
    }
}
