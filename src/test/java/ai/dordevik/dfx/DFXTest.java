/*
 * Checks that the generated DFX descriptor carries its Java package and eleven dependencies, with
 * Measurements fifth. It also checks that a CreateRequest survives the wire framing: a four-byte
 * action prefix, then the action number as ten zero-padded digits, then the message bytes, which
 * parse back unchanged.
 */
package ai.dordevik.dfx;

import static org.junit.Assert.assertEquals;

import ai.dordevik.nura.network.DeepFXClient.Action;
import ai.dordevik.nura.utils.Helpers;

import java.util.Arrays;

import org.junit.Test;

public class DFXTest {
    @Test
    public void descriptorLoadsWithItsDependenciesAndCreateRequestParsesBack() throws Exception {
        assertEquals("ai.dordevik.dfx", DFX.getDescriptor().getOptions().getJavaPackage());
        assertEquals(11, DFX.getDescriptor().getDependencies().size());
        assertEquals(Measurements.getDescriptor(), DFX.getDescriptor().getDependencies().get(4));

        Measurements.CreateRequest request = Measurements.CreateRequest.newBuilder()
                .setStudyID("study-1").setResolution(0).setUserProfileID("").build();
        byte[] sent = Helpers.concat(Helpers.concat(Action.CreateMeasurements.toByteArray(),
                String.format("%010d", Action.CreateMeasurements.value()).getBytes("UTF-8")), request.toByteArray());

        // 504 formatted by %010d gives 0000000504, so the header is 4 + 10 = 14 bytes and the
        // message begins at offset 14.
        assertEquals("504 0000000504", new String(sent, 0, 14, "UTF-8"));
        Measurements.CreateRequest parsed = Measurements.CreateRequest.parseFrom(Arrays.copyOfRange(sent, 14, sent.length));
        assertEquals("study-1", parsed.getStudyID());
        assertEquals("", parsed.getUserProfileID());
    }
}
