/*
 * Round-trips the REST domain types through JsonMapper and checks a few plain behaviours. Point
 * arrays grow by one slot per add, nulls included. Unknown JSON fields are ignored on read, and
 * absent ones keep their defaults. JsonSession expiry follows its configured duration.
 * BusStationInfo treats ids that differ only by surrounding spaces as one key.
 */
package com.renrirex.imap.rest.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrirex.imap.Version;
import com.renrirex.imap.json.databind.JsonMapper;
import com.renrirex.imap.rest.domain.response.MapPointResponse;
import com.renrirex.imap.rest.domain.response.MapPolyLinesResponse;
import com.renrirex.imap.rest.domain.response.MapPolygonsResponse;
import com.renrirex.imap.rest.domain.response.ServiceListResponse;
import com.renrirex.isv.schoolbus.domain.BusStationInfo;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DomainTypesTest {
	/**
	 * JUnit builds a new instance for every test method, so each test gets its own mapper.
	 */
	private final JsonMapper mapper = new JsonMapper();

	@Test
	public void geometryGrowsAndTravelsAsJson() throws Exception {
		MapPolyLine line = new MapPolyLine();
		line.addPoint(new MapPoint(121.5, 31.2));
		// addPoint keeps a null as a slot instead of skipping it, so the array is three long with
		// the null in the middle.
		line.addPoint(null);
		line.addPoint(new MapPoint(121.6, 31.3));
		assertEquals(3, line.getPoints().length);
		assertNull(line.getPoints()[1]);
		MapPolyLinesResponse lines = new MapPolyLinesResponse();
		lines.addPolyLine(line);
		// An empty polyline still counts as an element, so the round trip below yields two lines.
		lines.addPolyLine(new MapPolyLine());
		ErrorObject err = new ErrorObject();
		err.setCode(7);
		lines.setErr(err);

		// Serialize, then parse back. Index 2 of the first line still holds the last point (y
		// 31.3), so the null slot keeps its place.
		MapPolyLinesResponse back = mapper.readValue(mapper.writeValueAsString(lines), MapPolyLinesResponse.class);
		assertEquals(2, back.getLines().length);
		assertEquals(31.3, back.getLines()[0].getPoints()[2].getY(), 0);
		assertEquals(7, back.getErr().getCode());

		MapPolygon polygon = new MapPolygon();
		polygon.addPoint(new MapPoint(1, 2));
		MapPoints points = new MapPoints();
		points.addPoint(new MapPoint(3, 4));
		// "extra" matches no property, yet reading succeeds. The absent err stays null.
		MapPolygonsResponse polygons = mapper.readValue(
				"{\"polygons\":[{\"points\":[{\"x\":1,\"y\":2}]}],\"extra\":true}", MapPolygonsResponse.class);
		assertEquals(2, polygons.getPolygons()[0].getPoints()[0].getY(), 0);
		assertNull(polygons.getErr());
		assertEquals(3, mapper.readValue(mapper.writeValueAsString(points), MapPoints.class).getPoints()[0].getX(), 0);
		// Takes its coordinates from the polygon's only point, so x is 1.
		MapPointResponse copy = new MapPointResponse(polygon.getPoints()[0]);
		assertEquals(1, copy.getX(), 0);
	}

	@Test
	public void serviceListLoginInfoAndVersion() throws Exception {
		// The second row is an empty object but still counts, giving two rows that match total.
		ServiceListResponse list = mapper.readValue("{\"total\":2,\"rows\":[{\"name\":\"a\"},{}]}", ServiceListResponse.class);
		assertEquals(2, list.getTotal());
		assertEquals(2, list.getRows().length);

		// Only the password is given, so loginName falls back to "guest" and supportNoKey to
		// false.
		LoginInfo info = mapper.readValue("{\"password\":\"p\"}", LoginInfo.class);
		assertEquals("guest", info.getLoginName());
		assertFalse(info.isSupportNoKey());
		assertEquals("iMap4Android Version 1.0", Version.getVersion());
	}

	@Test
	public void sessionExpiresFromLastHeartBeat() throws Exception {
		LoginInfo info = new LoginInfo();
		// A duration of 0 expires as soon as any time passes, while 60 outlasts the 5 ms sleep
		// below. Each session gets its own ID.
		JsonSession shortSession = new JsonSession(info, 0);
		JsonSession longSession = new JsonSession(info, 60);
		assertSame(info, longSession.getLoginInfo());
		assertFalse(shortSession.getSessionID().equals(longSession.getSessionID()));
		Thread.sleep(5);
		assertTrue(shortSession.isExpired());
		assertFalse(longSession.isExpired());
		// Measured from the session's start, so after the 5 ms sleep it is at least 5.
		assertTrue(longSession.getDuration() >= 5);
	}

	@Test
	public void stationsEqualByTrimmedIdAreOneKey() {
		BusStationInfo station = new BusStationInfo();
		station.setId("1103");
		BusStationInfo padded = new BusStationInfo();
		padded.setId(" 1103 ");
		// Equality compares the trimmed ids. The set of both holding one element shows that
		// hashCode agrees on the trimmed id as well.
		assertEquals(station, padded);
		assertEquals(1, new HashSet<BusStationInfo>(Arrays.asList(station, padded)).size());
	}
}
