/*
 * Application subclass that holds process-wide state for every activity: the current image list
 * and its count, one shared Toast, and a single banner AdView. onCreate stores a user-agent
 * preference, sets up the image loader and creates the Toast before any activity runs. Activities
 * get the banner through getAdView, which builds and loads it on first use and later detaches it
 * from its old parent so it can be added again. addDestory clears the banner so the next getAdView
 * starts over, and refreshGallery or refreshdeleteGallery ask the media scanner to process a saved
 * or removed file.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

	/**
	 * Simple class name, used as the log tag for this class.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * One Toast reused by both showToast overloads, so a new message replaces the one on screen
	 * rather than queuing behind it.
	 */
	Toast toast;
	public AdView mAdView;
	private ArrayList<ImageData> imageData = new ArrayList<ImageData>();
	private int totalImages = 0;
	/**
	 * Set true only by the listener's onAdLoaded, and cleared on load failure, on each new load
	 * and on destroy.
	 */
	public boolean isAdloaded = false;

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Builds "(versionCode;versionName)" and appends it to the system http.agent. For
			// example, version 12 named "1.2" gives "<agent>(12;1.2)".
			String useragent = "("+getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionCode+";"+ getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName +")";
			useragent = System.getProperty("http.agent") + useragent;
			Utils.setPref(getApplicationContext(), "User_Agent", useragent);
			Debug.e("onCreate", "http.agent:" + Utils.getPref(getApplicationContext(), "User_Agent", ""));
		} catch (PackageManager.NameNotFoundException e) {
			Debug.PrintException(e);
		}



		initImageLoader();

		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

	}

	public void setImageData(ArrayList<ImageData> imagedata) {
		// Copies the entries into this list, so later changes to the caller's list don't reach it.
		imageData.clear();
		imageData.addAll(imagedata);


		try {

			// With 0 or 1 entries nothing is written, and whatever APP_NOTIFY_DATA held before
			// stays unchanged.
			if (imagedata.size()>1) {

				int min = 0;
				// For 5 entries the range passed to Utils.random is 0 to 4.
				int max = imagedata.size()-1;

				ImageData randomImage = imagedata.get(Utils.random(min,max));
				Gson gson = new Gson();
				String json = gson.toJson(randomImage);
				Debug.e(TAG, "Category::" + json);
				Utils.setPref(getApplicationContext(), "APP_NOTIFY_DATA", json);
			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	public ArrayList<ImageData> getImageData() {
		return imageData;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install must run here, before onCreate, so classes in secondary dex files can
		// be loaded when the app starts.
		super.attachBaseContext(base);
		MultiDex.install(this);

	}

	public void settotalImages(int totalimages) {
		totalImages = totalimages;
	}

	public int gettotalImages() {

		return totalImages;
	}

	public void showToast(Activity activity, final String text, final int duration) {


		// Toast work is posted to the activity's UI thread, so these methods can be called from
		// any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						toast = Toast.makeText(MyApplication.this.getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					toast.setText(text);
					toast.setDuration(duration);
					toast.show();
				} catch (Exception e) {
					Debug.PrintException(e);
				}

			}
		});

	}

	public void showToast(Activity activity, final String text) {


		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						toast = Toast.makeText(MyApplication.this.getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					toast.setText(text);
					int duration = Toast.LENGTH_SHORT;
					// Text over 40 characters, for example 41, gets LENGTH_LONG; 40 or fewer gets
					// LENGTH_SHORT.
					if (text.length() > 40) {
						duration = Toast.LENGTH_LONG;
					}
					toast.setDuration(duration);
					toast.show();
				} catch (Exception e) {
					Debug.PrintException(e);
				}

			}
		});

	}

	/**
	 * ImageLoader must be initialised before any image is displayed, which is why onCreate calls
	 * this.
	 */
	public void initImageLoader() {

		try {

			File cacheDir = StorageUtils.getCacheDirectory(
					getApplicationContext(), true);
			Debug.e(TAG, "cacheDir:" + cacheDir.getAbsolutePath());

			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).considerExifParams(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.imageScaleType(ImageScaleType.EXACTLY).build();

			// Memory cache is weak-referenced and keeps one decoded size per image. The disk cache
			// in the app cache directory has no size limit.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache())
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(defaultOptions).build();

			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * After the scan, if a media-store Uri comes back, on KitKat and newer the row at that Uri is
	 * deleted and a MEDIA_MOUNTED broadcast is sent for it. Older versions broadcast MEDIA_MOUNTED
	 * for the whole external storage root.
	 */
	public void refreshdeleteGallery(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Debug.e(TAG, "Gallery Refreshed Successfully");
							try {
								if(path!=null) {
									Debug.e(TAG, "Gallery Refreshed path:" + path);
								}
								if(uri!=null){
									Debug.e(TAG, "Gallery Refreshed uri:"+uri);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										// Android 4.4 and newer

										getApplicationContext().getContentResolver().delete(uri, null, null);

										Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
										getApplicationContext().sendBroadcast(intent);

									} else {
										// older methods
										Intent intent = new Intent(
												Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory()));
										sendBroadcast(intent);
									}
								}
							} catch (Exception e) {
								Debug.PrintException(e);
							}
						}
					});
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Only logs the result. The scan itself adds the file to the media store so gallery apps can
	 * see it.
	 */
	public void refreshGallery(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Debug.e(TAG, "Gallery Refreshed Successfully");
							try {
								if(uri!=null){
									Debug.e(TAG, "Gallery Refreshed uri:" + uri);
								}
								if(path!=null) {
									Debug.e(TAG, "Gallery Refreshed path:" + path);
								}
							} catch (Exception e) {
								Debug.PrintException(e);
							}
						}
					});
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Checks the Play services package by its name: a NameNotFoundException means it is not
	 * installed, and the method returns false.
	 */
	private boolean checkPlayServices() {
		String uri = "com.google.android.gms"; // package of play services...
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		Debug.e("checkPlayServices", "app_installed:" + app_installed);
		return app_installed;

	}


	public boolean isAdNotNull() {
		return mAdView != null;
	}

	/**
	 * True if the banner has already loaded or is still loading, false if there is no banner at
	 * all.
	 */
	public boolean isAdloading() {
		boolean isloading = false;

		if (mAdView != null && isAdloaded) {
			isloading = true;
			Debug.e(TAG,"isAdloading:"+isloading);
		} else if (mAdView != null && mAdView.isLoading()) {
			isloading = true;
			Debug.e(TAG,"isAdloading:"+isloading);
		}else {
			isloading = false;
			Debug.e(TAG,"isAdloading:"+isloading);
		}

		return isloading;
	}

	public boolean isAdloaded() {
		return isAdloaded;
	}

	/**
	 * Resume and pause are forwarded only after a successful load; before that, both calls do
	 * nothing.
	 */
	public void resumeAdd() {
		if (mAdView != null && isAdloaded) {
			mAdView.resume();
		}
	}

	public void pauseAdd() {
		if (mAdView != null && isAdloaded) {
			mAdView.pause();
		}
	}

	/**
	 * Each call replaces mAdView with a new banner and resets isAdloaded. The ad unit id comes
	 * from preferences, falling back to the constant in ChangeConstants.
	 */
	public void loadAdd(Context activity) {


		try {

			isAdloaded = false;
			mAdView = new AdView(activity);
			mAdView.setAdUnitId(Utils.getPref(activity,Constant.addUnitBannerId, ChangeConstants.addUnitBannerId) );
			mAdView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_1)
					.addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_2)
					.addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_3).build();
			// The listener is set after loadAd is called, so it handles results that arrive after
			// this method returns.
			mAdView.loadAd(adRequest);

			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					try {
						// On failure the banner is destroyed but mAdView is not set to null, and
						// the reload_ad_view preference is set to true.
						isAdloaded = false;
						try {
							if (mAdView!=null) {
								mAdView.destroy();
							}
							Utils.setPref(activity,"reload_ad_view",true);
						} catch (Exception e) {
							Debug.PrintException(e);
						}
					} catch (Exception e) {
						Debug.PrintException(e);
					}

				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					isAdloaded = true;
				}
			});

		} catch (Exception e) {
			Debug.PrintException(e);
		}

	}

	/**
	 * A View can have only one parent, so an existing banner is removed from its old parent before
	 * being returned. A null banner is created and starts loading, so the returned view may not
	 * have an ad yet.
	 */
	public AdView getAdView(Context activity) {
		if (mAdView != null) {
			Debug.e(TAG, "getAdView:!null");
			try {
				if (mAdView.getParent() != null) {
					((ViewGroup) mAdView.getParent()).removeView(mAdView);
				}
			} catch (Exception e) {
				Debug.PrintException(e);
			}
		} else {
			Debug.e(TAG, "getAdView:null");
			loadAdd(activity);
		}
		return mAdView;
	}

	/**
	 * Detaches and destroys the banner and sets mAdView to null, so the next getAdView builds and
	 * loads a new one.
	 */
	public void addDestory(Context activity) {
		try {
			Debug.e(TAG, "call:addDestory");
			if (mAdView != null) {
				try {
					if (mAdView.getParent() != null) {
						((ViewGroup) mAdView.getParent()).removeView(mAdView);
					}
				} catch (Exception e) {
					Debug.PrintException(e);
				}
				mAdView.destroy();
			}
			mAdView = null;
			isAdloaded = false;
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

}
