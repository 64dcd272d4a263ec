/*
 * Shows the app's alert dialogs and toasts from an Activity. showAlertDialog,
 * showReadWritePermissionDialog and showNointernetSettingDialog share the materialDialog field.
 * Each of them first calls dismissAlertDialog, builds an AlertDialog with MyAlertDialogStyle,
 * shows it, and then tints its buttons with the APP_COLOR_THEME preference. updateAPKDialog uses
 * its own full-screen Dialog inflated from a layout and leaves the field alone. Button handlers
 * close the dialog and may open settings or a store link, or finish the activity; exceptions are
 * logged through Debug rather than thrown.
 */
package dhn.test.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

public class AlertDialogManager {
	
	public String TAG    		 = "AlertDialogManager";
	
	/**
	 * This is the single tracked dialog. Overwriting it without dismissing would leave the earlier
	 * dialog on screen with no reference to it.
	 */
	private AlertDialog materialDialog;
	
	public void dismissAlertDialog() {
		try {
	        if(materialDialog!=null){
	            if (materialDialog.isShowing()) {
	            	materialDialog.dismiss();
	            }
	            // cancel runs even when the dialog is not showing. Nulling the field turns
	            // repeated calls into no-ops.
	            materialDialog.cancel();
	            materialDialog=null;
	        }
		} catch (Exception e) {
			Debug.PrintException(e);
		}
    }
	
	/**
	 * isCancable controls whether the back key closes the dialog; isFinish makes OK also finish
	 * the activity.
	 */
	public void showAlertDialog(final Activity activity,String message,boolean isCancable,final boolean isFinish) {
		try {
			
			dismissAlertDialog();
			
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
			alertbuilder.setMessage(message);
			alertbuilder.setCancelable(isCancable);
			alertbuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						if(isFinish) {
							activity.finish();
						}
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}
			});

			materialDialog = alertbuilder.create();
			materialDialog.show();


			// getButton returns a button only after show, so the tinting comes last. If the stored
			// value cannot be read by Color.parseColor, it throws; the catch logs it, and the
			// dialog stays up with default button colours.
			int currentThemeColor = Color.parseColor(Utils.getPref(activity,"APP_COLOR_THEME", "#7f7e7e"));

			materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(currentThemeColor);




		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

    /**
     * activity must be a LocalBaseActivity, because both buttons cast it outside their try blocks. When
     * force_update is 2, either button finishes the activity.
     */
    public void updateAPKDialog(final Activity activity, final int force_update, final String update_url){


        final Dialog dialogspinner = new Dialog(activity);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Everything, including show and both listeners, runs only when the dialog has a window;
        // otherwise nothing is displayed.
        if(dialogspinner.getWindow()!=null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // A transparent background and a MATCH_PARENT size let the inflated layout fill the
            // screen.
            dialogspinner.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_update_app, null);

            TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
            TextView txt_update = (TextView) view.findViewById(R.id.txt_update);

            // For any value other than 2 the cancel view reads Later; with 2 it keeps the text
            // from the layout.
            if (force_update != 2)
                txt_cancel.setText("Later");

            dialogspinner.setContentView(view);

            if(dialogspinner!=null)
                dialogspinner.show();


            txt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((LocalBaseActivity)activity).processAd();
                    ((LocalBaseActivity)activity).rotateAd();

                    try {
                        if (dialogspinner != null)
                            dialogspinner.dismiss();

                        // A non-empty update_url is opened with ACTION_VIEW under request code
                        // 108. A null or empty one falls back to ChangeConstants.openMarketLink.
                        if (update_url != null && update_url.length() > 0) {
                            try {
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(update_url)), 108);
                            } catch (Exception e) {
                                Debug.PrintException(e);
                            }
                        } else {
                            ChangeConstants.openMarketLink(activity);
                        }

                        if(force_update==2)
                            activity.finish();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }

                }
            });

            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((LocalBaseActivity)activity).processAd();
                    ((LocalBaseActivity)activity).rotateAd();

                    try {
                        if (dialogspinner != null)
                            dialogspinner.dismiss();

                        if (force_update == 2)
                            activity.finish();

                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });

            // These are set after show. From then on, outside touches and the back key do not
            // close the dialog, so only the two views can dismiss it.
            dialogspinner.setCanceledOnTouchOutside(false);
            dialogspinner.setCancelable(false);

        }
    }

    public void showReadWritePermissionDialog(final Activity activity) {
		try {
			
			dismissAlertDialog();
			
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle);
			// String.format fills the resource's format arguments with the app name.
			alertbuilder.setMessage(String.format(activity.getString(R.string.allow_permission_read_write),activity.getString(R.string.app_name)));
			alertbuilder.setCancelable(false);
			alertbuilder.setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Opens this package's app details settings page. The result comes back to
						// the activity's onActivityResult under Constant.READ_WRITE_PERMISSION.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        	Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivityForResult(intent, Constant.READ_WRITE_PERMISSION);
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}
			});
			
			// Deny only closes the dialog; the activity keeps running.
			alertbuilder.setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}
			});

			materialDialog = alertbuilder.create();
			materialDialog.show();

			int currentThemeColor = Color.parseColor(Utils.getPref(activity,"APP_COLOR_THEME", "#7f7e7e"));

			// Both buttons take the theme colour. An unreadable stored value throws before either
			// one is tinted, as in showAlertDialog.
			materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(currentThemeColor);
			materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(currentThemeColor);



		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}
	
	
	/**
	 * Uses no shared state, so it can be called while a dialog is showing.
	 */
	public void showAlertToast(Context context, String message) {
		try {
			Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Function to show settings alert dialog
	 * On pressing Settings button will lauch Settings Options
	 * */
	public void showNointernetSettingDialog(final Activity mActivity,String title,String message) {
		try {
			
			dismissAlertDialog();
			
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(mActivity,R.style.MyAlertDialogStyle);
			alertbuilder.setTitle(title);
			alertbuilder.setMessage(message);

			// The dialog cannot be cancelled, so it closes only through Settings or Cancel.
			alertbuilder.setCancelable(false);
			alertbuilder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent i = new Intent(Settings.ACTION_SETTINGS);
						// Request code 111 identifies this return in the activity's
						// onActivityResult.
						mActivity.startActivityForResult(i, 111);
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}
			});
			
			alertbuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Cancel finishes the calling activity after closing the dialog.
						mActivity.finish();
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}
			});
			
			materialDialog = alertbuilder.create();
			materialDialog.show();


			int currentThemeColor = Color.parseColor(Utils.getPref(mActivity,"APP_COLOR_THEME", "#7f7e7e"));

			materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(currentThemeColor);
			materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(currentThemeColor);


		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}
}
