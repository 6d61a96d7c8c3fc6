/*
 * Checks that a nested batch of readings and measurements comes back equal after being turned into
 * bytes and parsed again.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class BatchTest {
	@Test
	public void messagesSurviveEncodeAndParse() throws Exception {
		Measurements m = Measurements.newBuilder().setKind(3).setName("pulse").setWeight(1.5f)
				.setPayload(ByteString.copyFromUtf8("raw")).build();
		Batch batch = Batch.newBuilder().setStartTime(2f)
				.addReadings(Reading.newBuilder().setX(4f).setLabel("a").addSamples(m))
				.addReadings(Reading.newBuilder().setY(-1f)).build();

		// Round trip through fromByteString; every assertion below reads only the parsed copy.
		Batch back = Batch.fromByteString(batch.toByteString());

		assertEquals(2f, back.getStartTime(), 0f);
		assertEquals(2, back.getReadingsCount());
		assertEquals("a", back.getReadings(0).getLabel());
		assertEquals(-1f, back.getReadings(1).getY(), 0f);
		Measurements sample = back.getReadings(0).getSamplesList().get(0);
		assertEquals(m, sample);
		// Separately checks that the payload bytes survive a round trip through Measurements' own
		// byte-array encoding.
		assertEquals("raw", Measurements.parseFrom(m.toByteArray()).getPayload().toStringUtf8());
	}
}
