/*
 * Models a sport with an id, a name, a MET value and two flags for GPS use and distance. The
 * resource constructor fills these from a fixed table of twelve standard sports for ids below 100,
 * or from the sports table of the trainingDb database for ids of 100 and up, where the row key is
 * the id minus 100. makeString and setFromString convert to and from a semicolon-separated line,
 * getString does the same for a Sport, and saveCustomToDb and updateToDb write the fields back to
 * the table.
 */
package com.fendetro.runalyze;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.Sport;

//Diese Klasse stellt Sportarten dar
public class Sportart {
	/**
	 * Index of the last standard sport, the catch-all entry with MET 0, also used as the fallback
	 * when a custom row is missing.
	 */
	public static final int LAST_ID = 11;
	private int id;
	private String name;
	private double met;
	private Boolean possibleGps;
	private Boolean hasDistance;
	
	/**
	 * Opened and closed inside each database method rather than kept open between calls.
	 */
	SQLiteDatabase trainDb;
	
	public Sportart() { }

	public Sportart(int cId, String cName, double cMet, Boolean cPossibleGps, Boolean cHasDistance) {
		id = cId;
		name = cName;
		met = cMet;
		possibleGps = cPossibleGps;
		hasDistance = cHasDistance;
	}
	
	//Konstruktor: Standardsportart aus Ressourcen (Id < 100) oder eigene Sportart aus der Datenbank (Id - 100)
	public Sportart(int cId, Resources res) {
		Sportart[] s;
		
		// The array's order must match the indexes 0 to 11 used below, since names are taken by
		// position.
		String[] sportsString = res.getStringArray(R.array.sports_array);

		Sportart sLaufen = new Sportart(0, sportsString[0], 7.5, true, true);
		Sportart sLaufband = new Sportart(1, sportsString[1], 7.5, false, true);
		Sportart sRad = new Sportart(2, sportsString[2], 8, true, true);
		Sportart sErgo = new Sportart(3, sportsString[3], 8, false, true);
		Sportart sVolleyball = new Sportart(4, sportsString[4], 5.5, false, false);
		Sportart sGolf = new Sportart(5, sportsString[5], 4, true, true);
		Sportart sTennis = new Sportart(6, sportsString[6], 8.5, false, false);
		Sportart sFootball = new Sportart(7, sportsString[7], 7, false, false);
		Sportart sWandern = new Sportart(8, sportsString[8], 6, true, true);
		Sportart sWalken = new Sportart(9, sportsString[9], 3.8, true, true);
		Sportart sKraft = new Sportart(10, sportsString[10], 5, false, false);
		Sportart sAndere = new Sportart(11, sportsString[11], 0, false, false);
		
		// Array position equals the sport id, so s[cId] picks the matching standard sport.
		s = new Sportart[] {sLaufen, sLaufband, sRad, sErgo, sVolleyball, sGolf, sTennis, sFootball, sWandern, sWalken, sKraft, sAndere};
		
		if (cId < 100) {
			id = cId; name = s[cId].getName(); met = s[cId].getMet();
			possibleGps = s[cId].getPossibleGps(); hasDistance = s[cId].getHasDistance();
		}
		else {
			id = cId;
			trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", SQLiteDatabase.OPEN_READWRITE, null);
			// Database ids are offset by 100: id 103 reads the row with _id 3.
			Cursor c = trainDb.query("sports", new String[] {"_id, name, met, hasgps, hasdistance"}, "_id = " + (cId - 100), null, null, null, null);
			c.moveToFirst();
			if (c.getCount() != 0) {
				name = c.getString(1);
				met = c.getDouble(2);
				// Flags are stored as integers; only 1 counts as true.
				possibleGps = false; if (c.getInt(3) == 1) possibleGps = true;
				hasDistance = false; if (c.getInt(4) == 1) hasDistance = true;
			}
			else {
				// A missing row falls back to the standard sport at LAST_ID, and the id is
				// replaced too, so the object no longer carries the requested custom id.
				id = LAST_ID; name = s[id].getName(); met = s[id].getMet();	possibleGps = s[id].getPossibleGps(); hasDistance = s[id].getHasDistance();
			}
			c.close();
			trainDb.close();

		}

	}
	
	//setter
	public void setId(int cId) { id = cId; }
	public void setName(String cName) { name = cName; }
	public void setMet(float cMet) { met = cMet; }
	public void setPossibleGps(Boolean cPossibleGps) { possibleGps = cPossibleGps; }
	public void setHasDistance(Boolean cHasDistance) { hasDistance = cHasDistance; }
	
	//getter
	public int getId() { return id; }
	public String getName() { return name; }
	public double getMet() { return met; }
	public Boolean getPossibleGps() { return possibleGps; }
	public Boolean getHasDistance() { return hasDistance; }
	
	public String makeString() {
		// Produces id;name;met;gps;distance, e.g. 0;<name>;7.5;true;true, which setFromString
		// reads back in the same order.
		String pass = id + ";";
		pass = pass + name + ";";
		pass = pass + met + ";";
		pass = pass + possibleGps + ";";
		pass = pass + hasDistance;
		return pass;
	}
	
	public static String getString(Sport s) {
		String pass = s.getId() + ";";
		pass = pass + s.getName() + ";";
		pass = pass + s.getMet() + ";";
		pass = pass + s.isHasGps() + ";";
		pass = pass + s.isHasDistance();
		return pass;
	}
	
	/**
	 * Expects five fields in makeString's order; each is parsed by its position.
	 */
	public void setFromString(String pass) {
		String[] passArray = pass.split(";");
		id = Integer.parseInt(passArray[0]);
		name = passArray[1];
		met = Double.parseDouble(passArray[2]);
		possibleGps = Boolean.parseBoolean(passArray[3]);
		hasDistance = Boolean.parseBoolean(passArray[4]);
	}
	
	public void saveCustomToDb() {
		// Booleans become 1 or 0, matching the rule the constructor uses when reading.
		int iGps = 0; int iDistance = 0;
		if (possibleGps) iGps = 1;
		if (hasDistance) iDistance = 1;
		
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", SQLiteDatabase.OPEN_READWRITE, null);
		String query = "INSERT INTO sports (sid, name, met, hasgps, hasdistance) VALUES (?, ?, ?, ?, ?);";
		// The object's id is written to the sid column, not to _id.
		trainDb.execSQL(query, new Object[] {String.valueOf(id), name, String.valueOf(met), String.valueOf(iGps), String.valueOf(iDistance)});
		trainDb.close();
	}
	
	public void updateToDb() {
		int iGps = 0; int iDistance = 0;
		if (possibleGps) iGps = 1;
		if (hasDistance) iDistance = 1;

		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", SQLiteDatabase.OPEN_READWRITE, null);
		String query = "UPDATE sports SET name = ?, met = ?, hasgps = ?, hasdistance = ? WHERE _id = ?;";
		// Matches the row whose _id equals id itself, without the 100 offset that the constructor
		// subtracts.
		trainDb.execSQL(query, new Object[] {name, String.valueOf(met), String.valueOf(iGps), String.valueOf(iDistance), id});
		trainDb.close();

	}
}
