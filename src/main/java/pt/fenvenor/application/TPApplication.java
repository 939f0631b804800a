/*
 * Application subclass that checks a required configuration object at startup, starts Urban
 * Airship push when all four keys and secrets are present, and preloads the typefaces listed in a
 * string array resource. The application context is kept in a static field, so other code can
 * reach it through getContextOfApplication once onCreate has run. getFont then serves the
 * preloaded typefaces by index.
 */
package pt.fenvenor.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;

public class TPApplication extends Application
{
    public static String SHARE_EMAIL_SUBJECT;
    public static String SHARE_EMAIL_TEXT;
	public static String SHARE_EMAIL_FOOTER;

    public static String SHARE_GENERIC_TITLE;
    public static String SHARE_GENERIC_TEXT;

    public static String SHARE_FACEBOOK_IMAGE;
    public static String SHARE_FACEBOOK_TITLE;
    public static String SHARE_FACEBOOK_DESCRIPTION;
    public static String SHARE_FACEBOOK_URL;
	public static String SHARE_FACEBOOK_CAPTION;

    public static String SHARE_TWITTER_TEXT;
    public static String SHARE_TWITTER_URL;
    public static String SHARE_TWITTER_TAG;
	public static String YOUTUBE_DEVELOPER_KEY ="";
	public static String TAG_APPNAME_ERROR;

    private static Context mContextOfApplication;

    public static boolean shareOnFacebook = false;
    public static boolean loginToGetDetails = false;

	private Typeface[] fonts;

    /*
     * METHODS
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

		this.mContextOfApplication = getApplicationContext();
        // configurationFile starts null in this class, so it must be assigned before onCreate
        // runs, or startup throws with the configuration_file_needed message.
        if(configurationFile == null)
        {
            throw new RuntimeException(this.mContextOfApplication.getString(R.string.configuration_file_needed));
        }

		// Airship setup runs only when the development and production keys and secrets are all
		// non-empty; otherwise push is skipped and only the fonts load.
		if ((TextUtils.isEmpty(configurationFile.getUAdevelopmentAppKey()) || TextUtils.isEmpty(configurationFile.getUAdevelopmentAppSecret()) || TextUtils.isEmpty(configurationFile.getUAproductionAppKey()) || TextUtils.isEmpty(configurationFile.getUAproductionAppSecret()))== false) {

			// Create airship options.
			AirshipConfigOptions options = AirshipConfigOptions
					.loadDefaultOptions(this);
			options.inProduction = configurationFile.isUAinProduction();
			options.developmentAppKey = configurationFile.getUAdevelopmentAppKey();
			options.developmentAppSecret = configurationFile.getUAdevelopmentAppSecret();
			options.productionAppKey = configurationFile.getUAproductionAppKey();
			options.productionAppSecret = configurationFile.getUAproductionAppSecret();
			options.gcmSender = configurationFile.getGCMSender();


			// Take off.
			UAirship.takeOff(this, options);

			// Verbose Airship logging is set only on the path where takeOff ran.
			Logger.logLevel = Log.VERBOSE;
		}

		initFonts();
	}



	private void initFonts(){
		// Each entry names a file under assets/fonts/, and fonts[i] keeps the array's order, which
		// is the index getFont expects.
		String[] fontsFiles = mContextOfApplication.getResources().getStringArray(R.array.fonts);
		fonts = new Typeface[fontsFiles.length];
		for(int i = 0; i<fontsFiles.length; i++){
			fonts[i] =  Typeface.createFromAsset(mContextOfApplication.getAssets(), "fonts/" + fontsFiles[i]);
		}
	}

	public Typeface getFont(int index){
		if(fonts.length == 0){
			throw new RuntimeException(mContextOfApplication.getString(R.string.fonts_declaration_error));
		}
		// Example: with 3 fonts, index 3 fails here because 3 > 2. A negative index is not checked
		// here and fails on the array access instead.
		if(index > fonts.length-1){
			throw new IndexOutOfBoundsException(mContextOfApplication.getString(R.string.fonts_index_out_of_bounds,index,fonts.length));
		}

		return fonts[index];

	}

	protected TPConfigurationInterface configurationFile = null;

	/*
	 * GETTERS E SETTERs
	 */
	public static Context getContextOfApplication()
	{
		// Null until onCreate has run.
		return TPApplication.mContextOfApplication;
	}
}
