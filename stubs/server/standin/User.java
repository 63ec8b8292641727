// Part of the stand-in game server (stubs/server): one account of the server, kept in memory with
// its settings, record, friends, ignores and rating history.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {

	public final long id;
	public final long createDate = System.currentTimeMillis();
	public String name;
	public String password;
	public String email;
	public String countryCode;
	/** The device a guest account belongs to; null for a registered account. */
	public String gdevice;
	public String pushToken;
	public boolean guest;
	public int rating = 1200;
	public int peakRating = 1200;
	public int win;
	public int loss;
	public int draw;
	public int accountLevel;
	public long subscriptionExpDate;
	public long lastLogin;
	/** End of the last ad reward granted through the games list. */
	public long rewardUntil;
	public boolean optOutLocSearch;
	public boolean autoThreeFold;
	public boolean allowTakeback;
	public boolean allowUnknownInvites = true;
	public String optOutHelp = "N";
	// PGN mail settings, sent to the client as the ext1 string
	public String pgnEmail = "";
	public String pgnCode;
	public boolean pgnVerified;
	public boolean pgnUnrated = true;
	public boolean pgnComments;
	public boolean pgnTimedOut = true;
	public boolean pgnOnlyFriends;
	public final Set<Long> friends = new LinkedHashSet<Long>();
	public final Set<Long> ignores = new LinkedHashSet<Long>();
	/** One entry per rated game: the rating after it and the game's end time. */
	public final List<Map<String, Object>> ratingHistory = new ArrayList<Map<String, Object>>();

	User(long id, String name, String password, String email) {
		this.id = id;
		this.name = name;
		this.password = password;
		this.email = email;
	}

	/** The player map of friend, ignore, near-me and leaderboard rows and of a game's sides. */
	Map<String, Object> player() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		m.put("rating", rating);
		m.put("ratingName", ChessServer.band(rating));
		if (countryCode != null) {
			m.put("countryCode", countryCode);
		}
		m.put("accountLevel", accountLevel);
		m.put("subscriptionExpDate", subscriptionExpDate);
		m.put("globalId", "ct-" + id);
		return m;
	}

	/** The player map plus the record, as the opponent screen and an invite's sender show it. */
	Map<String, Object> record() {
		Map<String, Object> m = player();
		m.put("win", win);
		m.put("loss", loss);
		m.put("draw", draw);
		m.put("peakRating", peakRating);
		m.put("createDate", createDate);
		m.put("lastLogin", lastLogin);
		return m;
	}

	/** The own account as /juser/info returns it. */
	Map<String, Object> info() {
		Map<String, Object> m = record();
		m.put("email", email);
		m.put("optOutLocSearch", optOutLocSearch);
		m.put("autoThreeFold", autoThreeFold);
		Map<String, Object> misc = new LinkedHashMap<String, Object>();
		misc.put("optOutHelp", optOutHelp);
		misc.put("allowTB", allowTakeback);
		misc.put("aUKNINV", allowUnknownInvites);
		ChessServer.nest(m, "misc", misc);
		m.put("ext1", ext1());
		return m;
	}

	/** The PGN mail settings in the websocket command format: "pgn`em=...`v=Y`ur=Y`...". */
	String ext1() {
		return "pgn`em=" + ChessServer.escape(pgnEmail) + "`v=" + yn(pgnVerified) + "`ur=" + yn(pgnUnrated)
				+ "`ac=" + yn(pgnComments) + "`to=" + yn(pgnTimedOut) + "`fo=" + yn(pgnOnlyFriends);
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	int games() {
		return win + loss + draw;
	}
}
