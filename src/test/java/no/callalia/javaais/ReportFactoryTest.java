/*
 * Tests ReportFactory end to end. Each test builds an AIS payload field by field as a bit string,
 * armours it into checksummed NMEA sentences, and feeds them one at a time to setNMEAData. It then
 * checks the reports that the factory hands to its listener. The listener only appends to a list,
 * so the tests read their results from that list, and receive empties it after each message.
 */
package no.callalia.javaais;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import no.callalia.javaais.reports.*;

import org.junit.Before;
import org.junit.Test;

public class ReportFactoryTest {

	private final ReportFactory factory = new ReportFactory();
	private final List<Report> reports = new ArrayList<>();

	@Before
	public void setUp() {
		// Every report that the factory passes on ends up here, in the order it arrives.
		factory.setReportListener(reports::add);
	}

	/** Bits of (value, width) pairs, two's complement. */
	public static String bits(long... vw) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < vw.length; i += 2) {
			int w = (int) vw[i + 1];
			// Masking keeps the low w bits, which gives two's complement for negative values:
			// bits(-1, 3) gives 111, and bits(5, 6) gives 000101 after padding.
			String s = Long.toBinaryString(vw[i] & ((1L << w) - 1));
			while (s.length() < w) {
				s = "0" + s;
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** Text as n 6-bit characters, padded with '@'. */
	public static String text(String t, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// c & 63 gives the 6-bit code of a character: '@' is 0, 'A' is 1 and space is 32, so
			// the padding adds zero bits.
			char c = i < t.length() ? t.charAt(i) : '@';
			sb.append(bits(c & 63, 6));
		}
		return sb.toString();
	}

	/** Armours a message into sentences of at most 60 characters. */
	public static String[] nmea(String talker, String bits) {
		// Pads to a whole number of 6-bit characters: 424 bits get 2 fill bits, and 168 bits get
		// none.
		int fill = (6 - bits.length() % 6) % 6;
		bits += "000000".substring(0, fill);
		StringBuilder p = new StringBuilder();
		for (int i = 0; i < bits.length(); i += 6) {
			int v = Integer.parseInt(bits.substring(i, i + 6), 2) + 48;
			// Each 6-bit value v becomes v + 48, skipping 8 codes above 87: 0 becomes '0', 39
			// becomes 'W' and 40 becomes '`'.
			p.append((char) (v > 87 ? v + 8 : v));
		}
		// Rounds length over 60 up, so 71 characters give two sentences of 60 and 11.
		int n = (p.length() + 59) / 60;
		String[] out = new String[n];
		for (int i = 0; i < n; i++) {
			// Only multi-sentence messages get a sequence id, and only the last sentence carries
			// the fill count.
			String body = talker + "," + n + "," + (i + 1) + "," + (n > 1 ? "3" : "") + ",A,"
					+ p.substring(i * 60, Math.min(p.length(), i * 60 + 60)) + "," + (i == n - 1 ? fill : 0);
			// The checksum is the XOR of every character between '!' and '*', written as two upper
			// case hex digits.
			int cs = 0;
			for (char c : body.toCharArray()) {
				cs ^= c;
			}
			out[i] = "!" + body + String.format("*%02X", cs);
		}
		return out;
	}

	public static String type1(int type, int mmsi, int lon, int lat, int sog, int cog, int hdg) {
		// Puts the given values at their widths and fills the other fields with fixed values. That
		// makes 168 bits in all, which fit one sentence with no fill bits.
		return bits(type, 6, 0, 2, mmsi, 30, 0, 4, 0, 8, sog, 10, 1, 1, lon, 28, lat, 27, cog, 12, hdg, 9,
				30, 6, 0, 25);
	}

	private Report receive(String talker, String bits) {
		for (String s : nmea(talker, bits)) {
			factory.setNMEAData(s);
		}
		// Exactly one report must arrive after the last sentence; removing it leaves the list
		// empty for the next call.
		assertEquals(1, reports.size());
		return reports.remove(0);
	}

	@Test
	public void positionReports() {
		PositionReport r = (PositionReport) receive("AIVDO", type1(1, 257123450, 3192000, 36234000, 123, 450, 45));
		assertEquals(257123450, r.getUserID());
		assertEquals(3192000, r.getLongitude());
		assertEquals(36234000, r.getLatitude());
		assertEquals(123, r.getSpeedOverGround());
		assertEquals(450, r.getCourseOverGround());
		assertEquals(45, r.getTrueHeading());
		assertTrue(r.isReportAIVDO());
		r.setTimeStamp(1765497600000L);
		assertEquals(1765497600000L, r.getTimeStamp());

		// Negative longitude and latitude go through bits as two's complement and must come back
		// signed; type 3 also yields a PositionReport.
		r = (PositionReport) receive("AIVDM", type1(3, 123456789, -25903740, -13744080, 0, 3600, 511));
		assertEquals(-25903740, r.getLongitude());
		assertEquals(-13744080, r.getLatitude());
		assertFalse(r.isReportAIVDO());
	}

	@Test
	public void staticVoyageReportInTwoSentences() {
		// The fields add up to 424 bits, the length StaticVoyageReport requires. With 2 fill bits
		// that is 71 characters, hence two sentences. The 8-bit value 60 ends at bit 240, where A
		// begins.
		String[] s = nmea("AIVDO", bits(5, 6, 0, 2, 257123450, 30, 0, 2, 9876543, 30) + text("LA1234", 7)
				+ text("SYVELOR TEST", 20) + bits(60, 8, 50, 9, 20, 9, 6, 6, 7, 6, 1, 4, 0, 20, 55, 8)
				+ text("BERGEN", 20) + bits(0, 2));
		assertEquals(2, s.length);
		factory.setNMEAData(s[0]);
		// The first sentence on its own produces no report.
		assertTrue(reports.isEmpty());
		factory.setNMEAData(s[1]);
		StaticVoyageReport r = (StaticVoyageReport) reports.get(0);
		assertEquals(257123450, r.getUserID());
		// The '@' padding of the name is kept, not trimmed.
		assertEquals("SYVELOR TEST@@@@@@@@", r.getName());
		assertEquals(50, r.getA());
		assertEquals(20, r.getB());
		assertEquals(6, r.getC());
		assertEquals(7, r.getD());
		assertEquals(s[0] + "\n" + s[1], r.getMessageRawData().getRawData());

		//A first part whose second part was lost is dropped by the next message
		factory.setNMEAData(s[0]);
		String[] t1 = nmea("AIVDO", type1(1, 257123450, 3192000, 36234000, 123, 450, 45));
		factory.setNMEAData(t1[0]);
		// reports.get(0) still holds the voyage report, so the position report is at index 1. Its
		// raw data is only its own sentence, so the waiting first part was not joined to it.
		assertEquals(t1[0], reports.get(1).getMessageRawData().getRawData());
	}

	@Test
	public void otherMessageTypes() {
		SafetyRelatedBroadcastReport t14 = (SafetyRelatedBroadcastReport) receive("AIVDM",
				bits(14, 6, 0, 2, 2573000, 30, 0, 2) + text("MAN OVERBOARD", 13));
		assertEquals(2573000, t14.getUserID());
		assertEquals("MAN OVERBOARD", t14.getText());

		DataLinkManagementReport t20 = (DataLinkManagementReport) receive("AIVDM",
				bits(20, 6, 0, 2, 2570001, 30, 0, 2, 100, 12, 1, 4, 7, 3, 750, 11, 0, 2));
		assertEquals(2570001, t20.getUserID());

		StandardClassBReport t18 = (StandardClassBReport) receive("AIVDM",
				bits(18, 6, 2, 2, 257999002, 30, 0, 8, 52, 10, 1, 1, 3192000, 28, 36234000, 27, 900, 12, 90, 9, 30, 6, 0, 29));
		assertEquals(2, t18.getRepeatIndicator());

		ClassBCSStaticDataReportPartA a = (ClassBCSStaticDataReportPartA) receive("AIVDM",
				bits(24, 6, 0, 2, 257999001, 30, 0, 2) + text("SJARK", 20));
		assertEquals(257999001, a.getUserID());
		assertEquals(0, a.getPartNumber());
		assertEquals("SJARK@@@@@@@@@@@@@@@", a.getName());

		ClassBCSStaticDataReportPartB b = (ClassBCSStaticDataReportPartB) receive("AIVDM",
				bits(24, 6, 0, 2, 257999001, 30, 1, 2, 37, 8) + text("ABC1234", 7) + text("LG5678", 7)
						+ bits(8, 9, 3, 9, 2, 6, 1, 6, 0, 6));
		assertEquals(1, b.getPartNumber());
		assertEquals("ABC1234", b.getVendorID());
		assertEquals("LG5678@", b.getCallSign());
		assertEquals(8, b.getA());
		assertEquals(3, b.getB());
		assertEquals(2, b.getC());
		assertEquals(1, b.getD());
	}

	@Test
	public void invalidMessagesReachNoListener() {
		String p = type1(1, 257123450, 3192000, 36234000, 123, 450, 45);
		String good = nmea("AIVDO", p)[0];
		int cs = Integer.parseInt(good.substring(good.length() - 2), 16);
		// XOR with 1 flips the last bit of the checksum, so it can never match.
		factory.setNMEAData(good.substring(0, good.length() - 2) + String.format("%02X", cs ^ 1));
		// The type 1 payload with its first six bits set to 9 yields no report either.
		factory.setNMEAData(nmea("AIVDO", bits(9, 6) + p.substring(6))[0]);
		// Six extra bits make 174 bits.
		factory.setNMEAData(nmea("AIVDO", p + "000000")[0]);
		// 6+2+30+40+45+45 = 168 bits, above the 160 that DataLinkManagementReport accepts.
		factory.setNMEAData(nmea("AIVDM", bits(20, 6, 0, 2, 2570001, 30, 0, 40, 0, 45, 0, 45))[0]);
		assertTrue(reports.isEmpty());
		// 38 bits is below the 40-bit minimum, so decodeMessage throws directly.
		assertThrows(ParseException.class, () -> new SafetyRelatedBroadcastReport(bits(14, 6, 0, 2, 2573000, 30)).decodeMessage());
	}
}
