/*
 * Runs the store screen: it shows the store fragment, connects to Google Play in-app billing and
 * sells coin packages. Setup is a chain of asynchronous callbacks. onCreate starts the IabHelper
 * setup, and a successful setup binds the billing service. Once connected, owned purchases are
 * reported to the web service, then the coin package list is fetched and its store prices are
 * filled in from Google Play. A purchase is launched with an MD5 of the SKU as payload, checked
 * against that payload, reported to the server and then consumed. The callbacks share mService and
 * coinPackages, and the buy-coins action opens the popup only when both are ready.
 */
package com.calmerix.store;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.CoinPackage;
import com.calmerix.main.BaseActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;
import com.calmerix.util.IabHelper;
import com.calmerix.util.IabResult;
import com.calmerix.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import pt.fenvenor.utils.TPNetworkUtils;

public class StoreActivity extends BaseActivity {
	/**
	 * Intent extra key whose string value onCreate copies into openItemId.
	 */
	public static final String ITEM = "store:item";
	/**
	 * Menu resource that onCreateOptionsMenu inflates; 0 leaves the action bar menu empty.
	 */
	private int currentMenu = 0;
	private StoreActivity mainActivity;
	private Fragment currentFragment;
	/**
	 * Item id from the starting intent's ITEM extra; null when the extra is absent.
	 */
	public String openItemId;
	/**
	 * Bound billing service, null until onServiceConnected and again after a disconnect; the buy
	 * action and consumeItem check it.
	 */
	private IInAppBillingService mService;
	/**
	 * Packages from the web service, with Google Play prices set by queryItemPrices; null until
	 * the first list arrives.
	 */
	private ArrayList<CoinPackage> coinPackages;
	/**
	 * Helper that runs billing setup, the purchase flow and activity results; its listeners return
	 * early when it is null.
	 */
	private IabHelper mHelper;
	/**
	 * Request code for launchPurchaseFlow; the result comes back through onActivityResult to
	 * mHelper.
	 */
	static final int RC_REQUEST = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageLayout(R.layout.activity_store);
		mainActivity = this;
		setActionBarTitle(getString(R.string.menu_store));
		openItemId = getIntent().getStringExtra(ITEM);
		
		// 14 is the only code openFragment maps to a fragment (StoreFragment); this first fragment
		// is not put on the back stack.
		openFragment(14, false, null);
		setMenuSelected(3);
		// Stores menu_store in currentMenu and invalidates the menu, so onCreateOptionsMenu
		// inflates it.
		setActionBarMenuResource(R.menu.menu_store);
		// Starts the billing chain; every later store step arrives through a callback.
		setUpGooglePlayConnection();
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
	@Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Calmerix", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// Results the helper does not claim are passed to the superclass.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("Calmerix", "onActivityResult handled by IABUtil.");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first stops items of an earlier menu resource from staying when the resource
		// changes.
		if (currentMenu == 0) {
            menu.clear();
        } else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
        case R.id.action_buy_coins:
        	if (TPNetworkUtils.checkInternetConnectionToast(mainActivity, true, getString(R.string.error_internet_message))) {
        		// The popup needs a connected billing service and at least one package; otherwise
        		// a toast says Google Play cannot be reached.
        		if (mService == null  || coinPackages == null || coinPackages.size() <= 0) {
        			Toast.makeText(this, getString(R.string.cant_connect_to_google_play), Toast.LENGTH_SHORT).show();
        		}
        		else {
        			showCoinsPopup();
        		}
        		ret = super.onOptionsItemSelected(item);
        	}
        	break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * On connect it wraps the binder and starts loadBoughtItems; on disconnect it clears mService,
	 * so buying and consuming are skipped until a reconnect.
	 */
	private ServiceConnection googlePlayConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("Calmerix","googlePlayConnection disconnected");
            Toast.makeText(StoreActivity.this, getString(R.string.cant_connect_to_google_play), Toast.LENGTH_SHORT).show();
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	mService = IInAppBillingService.Stub.asInterface(service);
        	Log.i("Calmerix","googlePlayConnection onServiceConnected");
        	loadBoughtItems();
        }
    };
    
    private void bindGooglePlayConnection() {
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, googlePlayConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Receives the package list; arg is cast to an object array, copied into a new ArrayList and
     * then priced by queryItemPrices.
     */
    private AppWebServiceCallback getItemCoinsPackages = new AppWebServiceCallback() {
		
		@Override
		public <T> void onSucess(Object arg, Object connectionCode) {
			Log.d("Calmerix","getItemCoinsPackages: "+arg);
			// A finishing activity ignores the response, so no state change or billing call
			// follows a close.
			if (!isFinishing()) {
				coinPackages = new ArrayList(Arrays.asList((Object[])arg));
				Log.d("Calmerix","getItemCoinsPackages : "+coinPackages.size());
				queryItemPrices();		
			}
		}
		
		@Override
		public void onProgress(float progress, Object arg) {
			
		}
		
		@Override
		public void onFailure(int erroCode, String errorMessage, Object connectionCode) {
			Log.e("Calmerix Error","getItemCoinsPackages onFailure: "+erroCode);
		}
	};
	
	/**
	 * Asks the web service for the coin packages in the app's language; the answer goes to
	 * getItemCoinsPackages.
	 */
	private void loadCalmerixPackages() {
		AppWebServiceRequester.startRequest(this,
				64,
				0,
				getItemCoinsPackages,
				null,
				new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
				new Pair<String, String>("lang", getString(R.string.lang)));
	}
    private void loadBoughtItems() {
    	try {
    		// Billing API version 3 for "inapp" items; a null continuation token starts from the
    		// first page of results.
    		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
    		int response = ownedItems.getInt("RESPONSE_CODE");
    		// Response code 0 is the billing API's OK result; any other code skips straight to
    		// loading packages.
    		if (response == 0) {
    			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    			// Each owned item is sent to the server with its productId and purchaseToken, and
    			// the server callback then consumes it.
    			for (String thisResponse : ownedSkus) {
    				JSONObject thisObject = new JSONObject(thisResponse);
    				String orderId = thisObject.getString("orderId");
    				String packageName = thisObject.getString("packageName");
    				String productId = thisObject.getString("productId");
    				long purchaseTime = thisObject.getLong("purchaseTime");
    				int purchaseState = thisObject.getInt("purchaseState");
    				String developerPayload = thisObject.getString("developerPayload");
    				String purchaseToken = thisObject.getString("purchaseToken");
    				sendPurchaseToServer(productId, purchaseToken);
    			}
    		}
    	}
    	catch (Exception e) {
    		
    	}
    	// Runs in every case, so the package list and prices load even when the purchase query
    	// fails.
    	loadCalmerixPackages();
    }
    
  /**
   * Builds a SKU list from the package ids, asks Google Play for their details and copies each
   * returned price onto the first package with the same id. For example, with ids coins_100 and
   * coins_500 and details only for coins_500 priced 4.99, only the second package gets a store
   * price.
   */
  private void queryItemPrices() {
		ArrayList<String> skuList = new ArrayList();
		for (CoinPackage coinPackage : coinPackages) {
			skuList.add(coinPackage.getPackageId());   
		}
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            // If the service has disconnected by now, the call throws and the catch leaves every
            // price unset.
            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            
            if (response == 0) {
               ArrayList<String> responseList
                   = skuDetails.getStringArrayList("DETAILS_LIST");
               
               for (String thisResponse : responseList) {
                   JSONObject object = new JSONObject(thisResponse);
                   String sku = object.getString("productId");
                   String price = object.getString("price");
                   
                   for (int i=0;i<coinPackages.size();i++) {
                	   if (coinPackages.get(i).getPackageId().equals(sku)) {
                		   coinPackages.get(i).setPriceStore(price);
                		   break;
                	   }
                   }
               }
            }
         }
         catch (Exception e) {
         }
	}
  
  	private void setUpGooglePlayConnection() {
  		String base64EncodedPublicKey = getString(R.string.play_store_key);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("Calmerix", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("Calmerix", "Setup finished.");

				// On failure it shows a toast and stops, so the service is never bound and buying
				// stays unavailable.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(StoreActivity.this, getString(R.string.cant_connect_to_google_play), Toast.LENGTH_SHORT).show();
					
					
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}
				
				// The billing service is bound only after the helper's setup has succeeded.
				bindGooglePlayConnection();
			}
		});
	}
  	
  	/**
  	 * Failed purchases and payload mismatches return early; otherwise the token is reported for
  	 * the package whose id matches the purchased SKU.
  	 */
  	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Calmerix", "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.e("Calmerix Error","Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.e("Calmerix Error","Error purchasing. Authenticity verification failed.");
				Toast.makeText(StoreActivity.this, getString(R.string.store_buy_error_validation), Toast.LENGTH_SHORT).show();
				return;
			}

			Log.d("Calmerix", "Purchase successful.");
			
			// If no package matches the SKU, nothing is sent to the server.
			for (CoinPackage coinPackage : coinPackages) {
				if (coinPackage.getPackageId().equals(purchase.getSku())) {
					sendPurchaseToServer(coinPackage.getPackageId(), purchase.getToken());
					break;
				}
			}
		}
	};
	
	public void setActionBarMenuResource(int res) {
    	currentMenu = res;
    	invalidateOptionsMenu();
    }
	
	/**
	 * The payload must equal the MD5 of the SKU, the same value buyStoreItem sends, so a purchase
	 * whose payload differs is rejected.
	 */
	boolean verifyDeveloperPayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		String sentPayload = Utils.MD5(purchase.getSku());
		
		return payload.equals(sentPayload);
	}
	
	/**
	 * Sends the SKU's MD5 as developer payload so verifyDeveloperPayload can rebuild and compare
	 * it.
	 */
	private void buyStoreItem(String SkuItem) {
		String playLoad = Utils.MD5(SkuItem);
		mHelper.launchPurchaseFlow(this, SkuItem, RC_REQUEST,
				mPurchaseFinishedListener, playLoad);
	}
	
	/**
	 * Both outcomes pass the callback's connection code to consumeItem, so the item is consumed
	 * whether or not the report succeeded.
	 */
	private AppWebServiceCallback itemBoughtCallback = new AppWebServiceCallback() {
		
		@Override
		public <T> void onSucess(Object arg, Object connectionCode) {
			Log.e("Calmerix Error","itemBoughtCallback response"+arg.toString());
			consumeItem(connectionCode.toString());
		}
		
		@Override
		public void onProgress(float progress, Object arg) {
			
		}
		
		@Override
		public void onFailure(int erroCode, String errorMessage, Object connectionCode) {
			Log.e("Calmerix Error","itemBoughtCallback onFailure: "+erroCode);
			consumeItem(connectionCode.toString());
		}
	};
	
	private void sendPurchaseToServer(String packageId,String purchaseToken) {
			
        // Request 65 gets the purchase token twice: as the request's extra argument and as the
        // receipt_android parameter.
        AppWebServiceRequester.startRequest(this,
			65,
			2,
			itemBoughtCallback, purchaseToken,
			new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
			new Pair<String, String>("provider", "android"),
			new Pair<String, String>("pack", packageId),
			new Pair<String, String>("receipt_android", purchaseToken),
			new Pair<String, String>("lang", getString(R.string.lang))
		);
	}
	
	/**
	 * Consumes through the bound service rather than mHelper; it is skipped without a service or
	 * while finishing, and the response code is only logged.
	 */
	private void consumeItem(String purchaseToken) {
		if (mService != null && !isFinishing()) {
			try {
				int response = mService.consumePurchase(3, getPackageName(), purchaseToken);
				Log.d("Calmerix","consumeItem: "+response);
			}
			catch (Exception e) {
				
			}
		}
	}
	
	 /**
	  * Consume listener for IabHelper; it only logs the outcome.
	  */
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        @Override
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            Log.d("Calmerix", "Consumption finished. Purchase: " + purchase + ", result: " + result);

	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null) return;

	            if (!result.isSuccess()) {
	                Log.d("Calmerix", "Error while consuming: " + result);
	            }
	            Log.d("Calmerix", "End consumption flow.");
	        }
	    };
    
	/**
	 * Callback that the package adapter uses to start a purchase for the chosen package.
	 */
	public interface ICalmerixStore {
		void buyItem(CoinPackage item);
	}
	
	private ICalmerixStore mCallbackStore = new ICalmerixStore(){

		@Override
		public void buyItem(CoinPackage item) {
        	// Only the package id reaches the purchase flow, and it serves as the SKU.
        	buyStoreItem(item.getPackageId());
		}
    	
    };
	private void showCoinsPopup() {
		StoreCoinPackageAdapter adapter = new StoreCoinPackageAdapter(mainActivity, R.layout.popup_list_item_row, coinPackages, mCallbackStore);
		// Empty title and message, and the dialog's buttons do nothing; buying happens only
		// through the adapter's callback.
		CalmerixDialog.showListViewDialog(mainActivity, "", "", adapter, new CalmerixDialog.CalmerixDialogCallback(){

			@Override
			public void onPositiveButtonClick(Dialog dialog) {
			}

			@Override
			public void onNegativeButtonClick(Dialog dialog) {
			}
			
		});
	}
	
	/**
	 * Forwards the refresh only when the current fragment is a StoreFragment.
	 */
	public void refreshMyAddons() {
		if (currentFragment instanceof StoreFragment) {
			((StoreFragment)currentFragment).refreshMyAddons();
		}
	}
	
	/**
	 * Replaces the container's fragment, tags it with its class name and can add it to the back
	 * stack; currentFragment tracks the one shown.
	 */
	public void openFragment(int menuOpen, boolean backStack, Bundle args) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment newFragment = null;
		switch (menuOpen) {
		case 14:
			newFragment = new StoreFragment();
			break;
		default:
			break;
		}
		if (args != null) {
			newFragment.setArguments(args);
		}
		currentFragment = newFragment;

		ft.replace(R.id.store_activity_container,
				newFragment, newFragment.getClass().getName());
		if (backStack) {
			ft.addToBackStack(newFragment.getClass().toString());
		}
		ft.commit();
	}
}
