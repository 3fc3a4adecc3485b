/*
 * Shows one antivirus scan record or event record as a list-row view by clearing the view,
 * inflating one of several item layouts into it, and filling that layout's text and icon fields.
 * setLog is the entry point. The entity's status picks ScanLog or AvEventLog handling, then
 * malware status, scan type, result code and event type choose the layout, title, description and
 * counts. bindTypeText fills the type line of the scan layout, so it can only run after that
 * layout is inflated. The time line is set last, and an entity not yet marked dirty makes the view
 * slide up into place through a message to the view's own Handler.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3osandroid.R;

import java.io.File;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.BaseEntity;
import app.antivirus.db.ScanLog;

/**
 * The view's children are rebuilt on each setLog call, so every findViewById here resolves against
 * whichever layout that call just inflated.
 */
public class LogItemView extends RelativeLayout {
    /**
     * Kept from the constructor and used for layout inflation, string formatting, app labels and
     * the PackageManager lookup.
     */
    private Context context = null;

    public LogItemView(Context context)
    {
        super(context);
        this.context = context;
    }
    
    /**
     * The only message id the handler acts on; any other message is ignored.
     */
    private static final int MSG_SHOW_ANIMATION = 1000;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view. A
     * message sent from setLog therefore runs only after the current message finishes, by which
     * time the 50dp offset set in setLog is already in effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SHOW_ANIMATION)
            {
                // Animates from the offset set in setLog back to 0 and to full alpha over 500 ms.
                // Clearing the listener drops any listener left on the view's shared
                // ViewPropertyAnimator.
                LogItemView.this.animate().translationY(0).alpha(1)
                .setDuration(500)
                .setListener(null);
            }
        }
    };
    
    
    /**
     * Expects status 0 entities to be ScanLog and status 1 entities to be AvEventLog. A mismatched
     * entity makes the cast throw ClassCastException.
     */
    public void setLog(BaseEntity log)
    {
    	// Stays empty unless a branch below formats the entity's UTC time, and is written to
    	// tvTime after the switch.
    	String time = "";
    	
    	// Every branch inflates into this view. Without clearing, old and new children would pile
    	// up, and findViewById could return a view from an earlier layout with the same id.
    	this.removeAllViewsInLayout();
    	switch(log.status)
    	{
    		case 0 :
    		{
    			ScanLog scan = (ScanLog)log;
    			time = AppConstants.formatDateTime(scan.getUtc());
    			
    			// 취약점 4종을 처리한다.
    			if(scan.getMalStatus().intValue() == 13)
    			{
    				LayoutInflater.from(context).inflate(R.layout.item_log_scan_weakpoint, this);
    				
    				// Scan types 16 to 19 each get a fixed pair of strings for the name and path
    				// lines. Any other scan type leaves the texts that the weak-point layout
    				// inflates with.
    				switch(scan.getScanType())
        			{
						case 16 :
						{
							((TextView)findViewById(R.id.tvAppName)).setText(R.string.LOG_SCAN_DES08);
							((TextView)findViewById(R.id.tvFilePath)).setText(R.string.LOG_SCAN_DES081);
							break;
						}
						case 17 :
						{
							((TextView)findViewById(R.id.tvAppName)).setText(R.string.LOG_SCAN_DES09);
							((TextView)findViewById(R.id.tvFilePath)).setText(R.string.LOG_SCAN_DES091);
							break;
						}
						case 18 :
						{
							((TextView)findViewById(R.id.tvAppName)).setText(R.string.LOG_SCAN_DES10);
							((TextView)findViewById(R.id.tvFilePath)).setText(R.string.LOG_SCAN_DES101);
							break;
						}
						case 19 :
						{
							((TextView)findViewById(R.id.tvAppName)).setText(R.string.LOG_SCAN_DES11);
							((TextView)findViewById(R.id.tvFilePath)).setText(R.string.LOG_SCAN_DES111);
							break;
						}
        			}
    			}
    			else
    			{
					LayoutInflater.from(context).inflate(R.layout.item_log_scan, this);
					
					String viName = scan.getMalName();
					// The literal text "null" is treated like a missing name. In that case the
					// file's base name is shown instead, for example "a.apk" for a stored file
					// "/x/y/a.apk", and the name line is hidden when there is no file either.
					if(viName == null || viName.equals("null"))
					{
						if(scan.getMalFile() != null)
						{
							((TextView)findViewById(R.id.tvMalName)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES03), new File(scan.getMalFile()).getName()));
							((TextView)findViewById(R.id.tvFilePath)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES07), scan.getMalFile()));
						}
						else
						{
	    					findViewById(R.id.tvMalName).setVisibility(View.GONE);
						}
					}
					else
					{
						((TextView)findViewById(R.id.tvMalName)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES03), viName));
					}
					
					String targetFile = scan.getPackageName();
					// With no usable package name, the row describes the file itself: its base
					// name as the title, no package line, and a generic warning icon.
					if(TextUtils.isEmpty(targetFile) || targetFile.equals("null"))
					{
						((TextView)findViewById(R.id.tvAppName)).setText(new File(scan.getMalFile()).getName());
						findViewById(R.id.tvPackageName).setVisibility(View.GONE);
						((TextView)findViewById(R.id.tvFilePath)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES07), scan.getMalFile()));
						((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey_warning);
					}
					else
					{
						((TextView)findViewById(R.id.tvPackageName)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES02), targetFile));						
						// The label lookup uses the stored package name. The formatted title and
						// the path line are set before the icon lookup, so they stay filled even
						// if the icon lookup fails.
						String appName = PackageHelper.getAppLabel(context, targetFile);
						((TextView)findViewById(R.id.tvAppName)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_TXT01), appName));
						((TextView)findViewById(R.id.tvFilePath)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES07), scan.getMalFile()));
                        
                        PackageManager packageManager = context.getPackageManager();
						// getApplicationIcon throws NameNotFoundException when no installed
						// package has that name. The row then falls back to the generic APK icon
						// and hides the package line that was filled just above.
						try {
                            Drawable d = packageManager.getApplicationIcon(targetFile);
							((ImageView)findViewById(R.id.ivIcon)).setImageDrawable(d);
						} catch (PackageManager.NameNotFoundException e) {
							((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_apk);
	    					findViewById(R.id.tvPackageName).setVisibility(View.GONE);
						}
					}
					
					// An empty or null engine version is shown as "-" inside the DES04 template.
					String ver = scan.getEngineVersion();
					if(TextUtils.isEmpty(ver))
					{
						ver = "-";
					}
					((TextView)findViewById(R.id.tvEngineVer)).setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES04), ver));
					
					// Must follow the item_log_scan inflation because it looks up tvType in that
					// layout.
					bindTypeText(scan);
					int state = scan.getMalStatus().intValue();
					String stateMessage = null;
					// Each listed malware status wraps its own sub-string in the DES06 template.
					// Any other status, for example 7, leaves stateMessage null and hides tvState,
					// so the setText below is skipped.
					switch(state)
					{
						case -1 :
							stateMessage = String.format(context.getResources().getString(R.string.LOG_SCAN_DES06), context.getResources().getString(R.string.LOG_SCAN_DES064));
							break;
						case 0 :
							stateMessage = String.format(context.getResources().getString(R.string.LOG_SCAN_DES06), context.getResources().getString(R.string.LOG_SCAN_DES063));
							break;
						case 1 :
							stateMessage = String.format(context.getResources().getString(R.string.LOG_SCAN_DES06), context.getResources().getString(R.string.LOG_SCAN_DES062));
							break;
						case 2 :
							stateMessage = String.format(context.getResources().getString(R.string.LOG_SCAN_DES06), context.getResources().getString(R.string.LOG_SCAN_DES061));
							break;
						case 15 :
							stateMessage = String.format(context.getResources().getString(R.string.LOG_SCAN_DES06), context.getResources().getString(R.string.LOG_SCAN_DES065));
							break;
						default : 
							findViewById(R.id.tvState).setVisibility(View.GONE);
							break;
					}
					if(stateMessage != null)
					{
						((TextView)findViewById(R.id.tvState)).setText(stateMessage);
					}
    			}
    		}
    		break;
    		case 1 :
    		{
    			// The repeated ((AvEventLog)log) casts below refer to this same object.
    			AvEventLog scan = (AvEventLog)log; 
    			time = AppConstants.formatDateTime(scan.getUtc());
    			
    			// Result codes 0 and 1 share one layout choice driven by event type. Event types
    			// not listed in the inner switch inflate nothing here, so the row gets no
    			// children.
    			if(((AvEventLog)log).getResultCode().intValue() == 0 || ((AvEventLog)log).getResultCode().intValue() == 1)
    			{
    				switch(scan.getEventType())
    				{
						case 2:
						case 11:
						{
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent3, this);
							((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL01));
	    					
	    					// 엔진버전을 가리기 위해 GONE 처리한다.
	    					((TextView)findViewById(R.id.tvEngineVersion)).setVisibility(View.GONE);
	    					
	    					String apk = scan.getSubText();
	    					String infectedDetail = null;
	    					
	    					// There are three ways to describe the scan. If there is a usable
	    					// subtext and the event type is 2, the app label is shown. If not, but
	    					// exactly one item was scanned and there is a subtext, the raw subtext
	    					// is shown. Otherwise the plain result string is shown along with the
	    					// infected and scanned counts. For example, event type 11 with
	    					// scannedCount 1, subtext "a.apk" and 0 infections yields TXT015
	    					// filled with TXT011 and "a.apk", with both count lines hidden.
	    					if(apk != null && !apk.equals("null") && !apk.equals("") && scan.getEventType() == 2)
	    					{
	    						String displayName = PackageHelper.getAppLabel(context, apk);
	    						
	    						// More than zero infections picks the TXT012 wording, and zero
	    						// picks TXT011. Both are then placed into the same TXT013 template
	    						// with the app label.
	    						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
	    						{
	    							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT013), getResources().getString(R.string.LOG_EVENT_TXT012), displayName);
	    						}
	    						else
	    						{
	    							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT013), getResources().getString(R.string.LOG_EVENT_TXT011), displayName);
	    						}
	    						
	    						((TextView)findViewById(R.id.tvInfectCount)).setVisibility(View.GONE);
		    					((TextView)findViewById(R.id.tvScanCount)).setVisibility(View.GONE);
	    					}
	    					else if(((AvEventLog)log).getScannedCount().intValue() == 1 && apk != null && !apk.equals("null") && !apk.equals(""))
	    					{
	    						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
	    						{
	    							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT015), getResources().getString(R.string.LOG_EVENT_TXT012), ((AvEventLog)log).getSubText());
	    						}
	    						else
	    						{
	    							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT015), getResources().getString(R.string.LOG_EVENT_TXT011), ((AvEventLog)log).getSubText());
	    						}
	    						
	    						((TextView)findViewById(R.id.tvInfectCount)).setVisibility(View.GONE);
		    					((TextView)findViewById(R.id.tvScanCount)).setVisibility(View.GONE);
	    					}
	    					else
	    					{
	    						// With neither subtext case matching, tvVulnerAbleCount gets the
	    						// bare result string, and the count lines stay visible with their
	    						// numbers.
	    						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
	    						{
	    							infectedDetail = getResources().getString(R.string.LOG_EVENT_TXT012);
	    						}
	    						else
	    						{
	    							infectedDetail = getResources().getString(R.string.LOG_EVENT_TXT011);
	    						}
	    						
		    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
		    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
	    					}
	    					
	    					((TextView)findViewById(R.id.tvVulnerAbleCount)).setText(infectedDetail);
						}
    					break;
						case 0:
    					case 1:
    					case 15:
    					{
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent2, this);
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL03));
	    					
	    					((TextView)findViewById(R.id.tvEngineVersion)).setText(getResources().getString(R.string.LOG_EVENT_TXT014, scan.getSubTextOrDash()));
	    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
	    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
    					}
    					break;
    					case 3:
    					{
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent2, this);
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL04));
	    					
	    					((TextView)findViewById(R.id.tvEngineVersion)).setText(getResources().getString(R.string.LOG_EVENT_TXT014, scan.getSubTextOrDash()));
	    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
	    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
    					}
    					break;
    					case 8:
    					case 9:
    					{
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent2, this);
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL05));
	    					
	    					((TextView)findViewById(R.id.tvEngineVersion)).setText(getResources().getString(R.string.LOG_EVENT_TXT014, scan.getSubTextOrDash()));
	    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
	    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
    					}
    					break;
    					case 14:
    					{
	    					// Shares the TTL05 title with event types 8 and 9, but uses the
	    					// three-count layout so it can also show the weak count.
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent3, this);
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL05));
	    					
	    					((TextView)findViewById(R.id.tvEngineVersion)).setText(getResources().getString(R.string.LOG_EVENT_TXT014, scan.getSubTextOrDash()));
	    					((TextView)findViewById(R.id.tvVulnerAbleCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT041), ((AvEventLog)log).getWeakCount()));
	    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
	    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
    					}
    					break;
    					case 12:
    					case 13:
    					{
	    					// Same body as event type 14 but with the TTL02 title.
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent3, this);
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL02));
	    					
	    					((TextView)findViewById(R.id.tvEngineVersion)).setText(getResources().getString(R.string.LOG_EVENT_TXT014, scan.getSubTextOrDash()));
	    					((TextView)findViewById(R.id.tvVulnerAbleCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT041), ((AvEventLog)log).getWeakCount()));
	    					((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
	    					((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
    					}
    					break;
    					case 5:
    					case 6:
    					case 10:
    					case 256:
    					{
	    					// Event types 5, 6, 10 and 256 share the single-line layout and update
	    					// icon. The inner switch only chooses the title, and the description
	    					// template is shared.
	    					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
		    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
		    				
		    				switch(scan.getEventType())
		    				{
								case 5:
			    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
									break;
								case 6:
			    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL09));
									break;
								case 10:
			    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL08));
			    					break;
								case 256:
			    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL06));
			    					break;
		    				}
		    				((TextView)findViewById(R.id.tvDescription)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT6061), scan.getSubTextOrDash()));
    					}
    					break;
    				}
    			}
    			else if(((AvEventLog)log).getResultCode().intValue() == -1)
    			{
    				// For result code -1, the description shows the entity's sub-integer, or the
    				// result code itself when that is null. For example, a null sub-integer gives
    				// "-1" in the TXT6062 template.
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey);
    	
    				Integer subInteger = scan.getSubIntegerValue();
    				if(subInteger == null)
    				{
    					subInteger = scan.getResultCode();
    				}
    				
					((TextView)findViewById(R.id.tvDescription)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT6062), subInteger.toString()));
					
					// Only the title depends on event type here. Event types not listed, such as
					// 5, keep the layout's default title.
					switch(scan.getEventType())
    				{
						case 0:
						case 1:
						case 12:
						case 15:
							((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL03));
							break;
						case 2:
						case 11:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL01));
							break;
						case 3:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL04));
	    					break;
						case 8:
						case 9:
						case 14:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL05));
	    					break;
						case 13:
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL02));
    						break;
    				}
    			}
    			else if(((AvEventLog)log).getResultCode().intValue() == -8 || ((AvEventLog)log).getResultCode().intValue() == -9)
    			{	
    				// Result codes -8 and -9 share a fixed description. Both title and icon come
    				// from the event-type groups, so an unlisted event type gets neither from this
    				// code.
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				((TextView)findViewById(R.id.tvDescription)).setText(getResources().getString(R.string.LOG_EVENT_TXT044));
    				
    				switch(scan.getEventType())
    				{
						case 0:
						case 1:
						case 2:
						case 3:
						case 8:
						case 9:
						case 11:
						case 15:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL03));
					    	((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey);
	    					break;
						case 13:
						case 14:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL02));
					    	((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey);
	    					break;
						case 5:
						case 6:
						case 10:
						case 256:
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
		    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
    						break;
    				}
    			}
    			else if(((AvEventLog)log).getResultCode().intValue() == -7)
    			{
    				// The icon and description are fixed before the switch, so only the title
    				// varies, and only for event types 5, 6, 10 and 256.
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
    				((TextView)findViewById(R.id.tvDescription)).setText(getResources().getString(R.string.LOG_EVENT_TXT064));
    				
    				switch(scan.getEventType())
    				{
						case 5:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
							break;
						case 6:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL09));
							break;
						case 10:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL08));
	    					break;
						case 256:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL06));
	    					break;
    				}
    			}
    			else if(((AvEventLog)log).getResultCode().intValue() == -6) 
    			{
    				// The titles and icons match the -8/-9 branch, but the description carries the
    				// sub-integer or result code as in the -1 branch.
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				
    				Integer subInteger = scan.getSubIntegerValue();
    				if(subInteger == null)
    				{
    					subInteger = scan.getResultCode();
    				}
    				((TextView)findViewById(R.id.tvDescription)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT6062), subInteger.toString()));
    				
    				switch(scan.getEventType())
    				{					
						case 0:
						case 1:
						case 2:
						case 3:
						case 8:
						case 9:
						case 11:
						case 15:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL03));
					    	((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey);        								   					
							break;
						case 13:
						case 14:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL02));
					    	((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_scan_grey);
	    					break;
						case 5:
						case 6:
						case 10:
						case 256:
    						((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
    				    	((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
    				    	break;
    				}
    			}
				else if(((AvEventLog)log).getResultCode().intValue() == -3) 
				{
    				// Same structure as the -7 branch, with the TXT6063 description instead.
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
    				((TextView)findViewById(R.id.tvDescription)).setText(getResources().getString(R.string.LOG_EVENT_TXT6063));
    				
    				switch(scan.getEventType())
    				{
						case 5:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
							break;
						case 6:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL09));
							break;
						case 10:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL08));
	    					break;
						case 256:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL06));
	    					break;
    				}
    			}    			
    			else if(((AvEventLog)log).getResultCode().intValue() == -2 || ((AvEventLog)log).getResultCode().intValue() == -4 || ((AvEventLog)log).getResultCode().intValue() == -5)
    			{
    				LayoutInflater.from(context).inflate(R.layout.item_log_scanevent1, this);
    				((ImageView)findViewById(R.id.ivIcon)).setImageResource(R.drawable.icon_update_grey);
    				
    				Integer subInteger = scan.getSubIntegerValue();
    				if(subInteger == null)
    				{
    					subInteger = scan.getResultCode();
    				}
    				
    				// A sub-integer of -1001 gets its own fixed description. Any other value, for
    				// example a null sub-integer with result code -4, is shown as the number "-4"
    				// in the TXT6062 template.
    				if(subInteger.intValue() == -1001)
    				{
    					((TextView)findViewById(R.id.tvDescription)).setText(R.string.LOG_EVENT_TXT068);
    				}
    				else
    				{
						((TextView)findViewById(R.id.tvDescription)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT6062), subInteger.toString()));
    				}
					
					switch(scan.getEventType())
    				{
						case 5:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL07));
							break;
						case 6:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL09));
							break;
						case 10:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL08));
	    					break;
						case 256:
	    					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL06)); 
	    					break;
    				}    				
    			}
    			else
    			{
					// Every result code not matched above lands here regardless of event type. It
					// repeats the event type 2/11 body, including the check for event type 2
					// before showing an app label.
					LayoutInflater.from(context).inflate(R.layout.item_log_scanevent3, this);
					((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.LOG_EVENT_TTL01));
					
					// 엔진버전을 가리기 위해 GONE 처리한다.
					((TextView)findViewById(R.id.tvEngineVersion)).setVisibility(View.GONE);
					
					String apk = scan.getSubText();
					String infectedDetail = null;
					
					if(apk != null && !apk.equals("null") && !apk.equals("") && scan.getEventType() == 2)
					{
						String displayName = PackageHelper.getAppLabel(context, apk);
						
						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
						{
							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT013), getResources().getString(R.string.LOG_EVENT_TXT012), displayName);
						}
						else
						{
							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT013), getResources().getString(R.string.LOG_EVENT_TXT011), displayName);
						}
						
						((TextView)findViewById(R.id.tvInfectCount)).setVisibility(View.GONE);
						((TextView)findViewById(R.id.tvScanCount)).setVisibility(View.GONE);
					}
					else if(((AvEventLog)log).getScannedCount().intValue() == 1 && apk != null && !apk.equals("null") && !apk.equals(""))
					{
						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
						{
							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT015), getResources().getString(R.string.LOG_EVENT_TXT012), ((AvEventLog)log).getSubText());
						}
						else
						{
							infectedDetail = String.format(getResources().getString(R.string.LOG_EVENT_TXT015), getResources().getString(R.string.LOG_EVENT_TXT011), ((AvEventLog)log).getSubText());
						}
						
						((TextView)findViewById(R.id.tvInfectCount)).setVisibility(View.GONE);
						((TextView)findViewById(R.id.tvScanCount)).setVisibility(View.GONE);
					}
					else
					{
						if(((AvEventLog)log).getInfectedCount().intValue() > 0)
						{
							infectedDetail = getResources().getString(R.string.LOG_EVENT_TXT012);
						}
						else
						{
							infectedDetail = getResources().getString(R.string.LOG_EVENT_TXT011);
						}
						
						((TextView)findViewById(R.id.tvInfectCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT042), ((AvEventLog)log).getInfectedCount()));
						((TextView)findViewById(R.id.tvScanCount)).setText(String.format(getResources().getString(R.string.LOG_EVENT_TXT043), ((AvEventLog)log).getScannedCount()));
					}
					
					((TextView)findViewById(R.id.tvVulnerAbleCount)).setText(infectedDetail);
    			}
    			break;
    		}
    	}
    	
    	((TextView)findViewById(R.id.tvTime)).setText(time);
    	// The dirty flag makes the slide-in run only the first time an entity is bound. If the
    	// same entity is bound again, the view shows without the offset or the animation.
    	if(!log.dirty)
    	{
    		log.dirty = true;
    		// The view starts 50dp below its place. The handler message then moves it back to
    		// translation 0.
    		this.setTranslationY(AppConstants.dpToPixels(context, 50));
    		handler.sendEmptyMessage(MSG_SHOW_ANIMATION);
    	}
    }
    
    /**
     * Needs tvType from item_log_scan, so it is only called from the scan branch after that layout
     * is inflated.
     */
    private void bindTypeText(ScanLog log)
    {
    	TextView tv = (TextView)findViewById(R.id.tvType);
    	
		String type = null;
    	// Scan types fall into two label groups. Any type outside both, for example 16, gets an
    	// empty label.
    	switch(log.getScanType())
    	{
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 100:
			case 101:
			case 102:
			case 104:
			case 106:
			case 107:
				type = getResources().getString(R.string.LOG_SCAN_DES051);
				break;
			case 4:
			case 7:
			case 103:
			case 105:
				type = getResources().getString(R.string.LOG_SCAN_DES052);
				break;
			default:
				type = "";
    			break;		
    	}
    	
    	// An empty label hides the type line instead of showing an empty DES05 template. For
    	// example, scan type 103 gives DES052 wrapped in DES05.
    	if(type.length() != 0)
    	{
    		tv.setText(String.format(context.getResources().getString(R.string.LOG_SCAN_DES05), type));
    	}
    	else
    	{
    		tv.setVisibility(View.GONE);
    	}
    }
}
