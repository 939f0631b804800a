/*
 * Opens the local calmerix.db database and exposes one ObjectSet for each of four stored entity
 * types. The constructor creates each set and then calls fill on it, so a context that finishes
 * construction already has every set loaded. Any failure while opening or filling is thrown to the
 * caller as an Exception.
 */
package com.calmerix.database;

import android.content.Context;

import com.mobandme.ada.ObjectContext;
import com.mobandme.ada.ObjectSet;

public class ApplicationDataContext extends ObjectContext {

	// Constants

	private static final String DATABASE_NAME = "calmerix.db";
	/**
	 * Version number passed to ObjectContext along with the database name.
	 */
	private static final int DATABASE_VERSION = 1;

	// Data

	public ObjectSet<UserToken> userTokenSet;
	public ObjectSet<User> userSet;
	public ObjectSet<SongGenre> genresSet;
	public ObjectSet<TopCountry> topCountrySet;

	// Constructors

	public ApplicationDataContext(Context pContext) throws Exception
	{
		super(pContext, DATABASE_NAME, DATABASE_VERSION);

		userTokenSet = new ObjectSet<UserToken>(UserToken.class, this);
		userSet = new ObjectSet<User>(User.class, this);
		genresSet = new ObjectSet<SongGenre>(SongGenre.class, this);
		topCountrySet = new ObjectSet<TopCountry>(TopCountry.class, this);


		// Sets are filled only after all four are created, in this order.
		userTokenSet.fill();
		userSet.fill();
		genresSet.fill();
		topCountrySet.fill();
	}
}
