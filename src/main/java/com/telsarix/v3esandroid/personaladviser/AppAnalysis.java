/*
 * Evaluates installed apps against a privacy rule tree and keeps the matches in two maps on one
 * shared instance. parseRule loads the tree, parsing again when none is stored or when the update
 * file written by patchPrivacyRule is present. For each app, its permissions and required features
 * are gathered first. Then each category's operation tree is evaluated: leaves test that set or
 * the presence of named activities, and groups combine their children with "or" or "and". A
 * category whose tree yields 1 is recorded in both maps.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telsarix.v3esandroid.personaladviser.rulemodel.category;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operation;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AppAnalysis {
	private static AppAnalysis mInstance;
	private static String myPkgName;
	
	private static final String PrivacyTree = "tree"; 
	
	public static boolean needToUpdate;
	
	/**
	 * Category name to the packages whose analysis matched it.
	 */
	private HashMap<String, ArrayList<String>> mCategoryInfo;
	/**
	 * Package name to the category names it matched; a package appears only if it matched at least
	 * one.
	 */
	private HashMap<String, ArrayList<String>> mApplicationInfo;	
	/**
	 * Holds at most one tree, under the fixed key PrivacyTree.
	 */
	private HashMap<String, PrivacyTree> mTree;
	private HashSet<String> mPermissionSet;
	
	private AppAnalysis(){
		mCategoryInfo = new HashMap<String, ArrayList<String>>();
		mApplicationInfo = new HashMap<String, ArrayList<String>>();
		mTree = new HashMap<String, PrivacyTree>();
		mPermissionSet = new HashSet<String>();
	}
	
	/**
	 * A node with no item list is a group, evaluated by recursing into its children first. A leaf
	 * with base "1" tests the permission set, and one with base "2" tests for activities in the
	 * package. The returned value is the last one a node in this list produced, or -1 when none
	 * did; the public analysis treats only 1 as a match.
	 */
	private int analysis(Context ctx, String pkg_name, ArrayList<operation> op_array) {
		ArrayList<operation> tmp_array;
		operation tmp_op;
		boolean isNested = false;
		int rtn = -1;
		
		for(int i=0; i < op_array.size(); i++){
			tmp_op = op_array.get(i);
			// Each node is judged afresh for this package and on its own kind (group or leaf).
			tmp_op.setBits(-1);
			isNested = false;
			
			if(null == tmp_op.getItem()){
				tmp_array = tmp_op.getOperation();
				analysis(ctx, pkg_name, tmp_array);
				isNested = true;
			}
			
			if(tmp_op.getItem() != null){
				if(tmp_op.getBase().equals("1")){
					rtn = getResultWithOperation(mPermissionSet, tmp_op.getItem(), tmp_op.getName());	
					tmp_op.setBits(rtn);
				}
				else if(tmp_op.getBase().equals("2")){
					rtn = getResultWithOperation(ctx, pkg_name, tmp_op.getItem(), tmp_op.getName());
					tmp_op.setBits(rtn);
				}
			}
			// Once a nested group has been evaluated, the parent's result is recombined from its
			// children's stored bits and kept as the group's own bit for its parent.
			if(isNested){
				rtn = checkOperationBit(tmp_op.getOperation(), tmp_op.getName());	
				tmp_op.setBits(rtn);
			}
		}
		return rtn;
	}
	
	/**
	 * Folds the children's stored bits, starting from 0 for "or" and 1 for "and". For example,
	 * "or" over bits 0 and 1 gives 1, "and" over 1 and 0 gives 0, and any other name leaves the
	 * starting 1.
	 */
	private int checkOperationBit(ArrayList<operation> op_array, String op_name){
		int rtn = op_name.equals("or") ? 0 : 1;
		operation op;
		
		for(int i=0; i < op_array.size(); i++){
			op = op_array.get(i);
			if(op_name.equals("or"))
				rtn |= op.getBits();
			else if(op_name.equals("and")){
				rtn &= op.getBits();
			}
		}
		return rtn;
	}
	
	/**
	 * True only when a file named PersonalAdviserConst.NewFile exists in the files directory; a
	 * null listing counts as absent.
	 */
	private boolean doHaveUpdates(Context ctx){
		File[] file = ctx.getFilesDir().listFiles();
		if(file == null)
			return false;
		for(File f : file)
			if(f.getName().equals(PersonalAdviserConst.NewFile))
				return true;
		return false;
	}
	
	/**
	 * Creates the single instance on the first call and records this app's package name from that
	 * first context.
	 */
	public static AppAnalysis getInstance(Context ctx){
		if(mInstance == null){
			mInstance = new AppAnalysis();
			ApplicationInfo info = ctx.getApplicationInfo();
			myPkgName = info == null ? "" : info.packageName;
		}
		return mInstance;
	}
	
	/**
	 * Short-circuits: "or" stops at the first activity found and "and" at the first missing one.
	 * An empty list gives 0 for "or" and 1 for "and", and any other operator returns -1.
	 */
	private int getResultWithOperation(Context ctx, String pkg_name, ArrayList<String> checkItem, String op){
		Iterator<String> iter = checkItem.iterator();
		String item;
		int rst = op.equals("or") ? 0 : 1;
		
		if(op.equals("or")){
			while(iter.hasNext()){
				item = iter.next();
				rst |= queryActivityInPkg(ctx, pkg_name, item) ? 1 : 0;
				if(rst == 1) break;
			}
		}else if(op.equals("and")){
			while(iter.hasNext()){
				item = iter.next();
				rst &= queryActivityInPkg(ctx, pkg_name, item) ? 1 : 0;
				if(rst == 0) break;
			}
		}else
			return -1;
		
		return rst;
	}
	
	//해당 패키지내 해당 이름의 액티비티가 있는지 검사
	private boolean queryActivityInPkg(Context ctx, String pkg_name, String act_name){
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent();
		// An explicit component names the exact activity class, so a non-empty result means that
		// class resolved in this package.
		intent.setComponent(new ComponentName(pkg_name, act_name));
		List<ResolveInfo> activity = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !activity.isEmpty();
	}
	
	//해당 어플리케이션의 퍼미션 정보(다로 저장안하고, 전부 불러옴.)
	private void setPermissionInfo(Context ctx, String pkg_name){
		// Clearing first keeps one package's entries out of the next. If the package is not found,
		// the set keeps only what was added before the exception, which is nothing when the first
		// lookup fails.
		mPermissionSet.clear();
		ActivityInfo act_info;
		PackageManager pm = ctx.getPackageManager();
		
		//일반 퍼미션
		try {
			PackageInfo pi = pm.getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS);
			String[] P_List = pi.requestedPermissions;			
			if(P_List != null)
				Collections.addAll(mPermissionSet, P_List);		
			
			//디바이스 관리자 퍼미션
			Intent deviceAdmin = new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
			// Device-admin receivers of all packages are listed, and only those in this package
			// add their guarding permission.
			List<ResolveInfo> devices = pm.queryBroadcastReceivers(deviceAdmin, 0);
			for (ResolveInfo device : devices) {
				act_info = device.activityInfo;
				if(act_info.packageName.equals(pkg_name))
					mPermissionSet.add(act_info.permission);
			}
			
			//feature 퍼미션
			FeatureInfo[] f_list = pm.getPackageInfo(pkg_name, PackageManager.GET_CONFIGURATIONS).reqFeatures;
			if(f_list != null){
				for(int i=0; i < f_list.length; i++){
					if(f_list[i].name != null)
						mPermissionSet.add(f_list[i].name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			//TODO 예외처리
		}
	}

	/**
	 * Synchronous form of the background scan; any exception ends the loop silently and keeps the
	 * results gathered so far.
	 */
	public void analysisInstalledApps(Context ctx) {
		// TODO 예외처리
		PackageManager pm = ctx.getPackageManager();
		List<ApplicationInfo> app_list;
		try {
			app_list = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			clearResult();
			for(ApplicationInfo app_info : app_list){
				if ((app_info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				
				else if(app_info.packageName.equals(myPkgName))
					continue;
					
				else
					analysis(ctx, app_info);	
			}
		}  catch (Exception e) {
			//TODO 예외 처리
		}	
	}

	public void clearResult() {
		mApplicationInfo.clear();
		mCategoryInfo.clear();		
	}
	
	public HashMap<String, ArrayList<String>> getAppplicationInfo(){
		return mApplicationInfo;
	}
	
	public HashMap<String, ArrayList<String>> getCategoryInfo(){
		return mCategoryInfo;
	}
	
	public PrivacyTree getPrivacyTree() {
		return mTree.get(PrivacyTree);
	}
	
	/**
	 * Returns 0 when a tree is usable. Otherwise it returns the parser's nonzero code, or -1 for a
	 * missing file, -2 for JSON syntax, -3 for JSON I/O, -5 for other I/O and -4 for anything
	 * else. A failed parse leaves any earlier tree in place.
	 */
	public int parseRule(Context ctx){
		if(mTree.get(PrivacyTree) == null || doHaveUpdates(ctx)){
			RuleParser parser = RuleParser.getInstance(ctx);
			try{
				int rtn;
				rtn = parser.parse();
				if(rtn == 0){
					setPrivacyTree(parser.getPrivacyTree());
				}else
					return rtn;
			}catch(FileNotFoundException fnf){
				return -1;
			}catch(JsonSyntaxException js){
				return -2;
			}catch(JsonIOException jio){
				return -3;
			}catch(IOException io){
				return -5;
			}
			catch(Exception e){
				return -4;
			}
		}
		return 0;
	}
	
	//asset의 rule 파일을 내부 디렉토리에 복사
	public void patchPrivacyRule(Context ctx){
		// Writing the asset to the files directory under NewFile makes the next parseRule parse
		// again; failures return quietly and the finally block closes whichever streams opened.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = ctx.getAssets().open(PersonalAdviserConst.RuleFile);
			out = new FileOutputStream(new File(ctx.getFilesDir(),PersonalAdviserConst.NewFile));
			byte[] data = new byte[in.available()];
			in.read(data);
			out.write(data);
		}catch(Exception e){
			return;
		}finally{ 
			try { 
				if(in != null) in.close(); 
			} catch (IOException e){
			}
			try { 
				if(out != null) out.close(); 
			} catch (IOException e){
			}
		}
	}
	
	public void setPrivacyTree(PrivacyTree tree){
		 mTree.put(PrivacyTree, tree);
	 }
	
	/**
	 * Same short-circuit rules, applied to set membership: "or" over ["A","B"] with the set {"B"}
	 * gives 0, then 1, then stops and returns 1.
	 */
	private int getResultWithOperation(HashSet<String> checkItem, ArrayList<String> List, String op){
		Iterator<String> iter = List.iterator();
		String item;
		int rst = op.equals("or") ? 0 : 1;
		
		if(op.equals("or")){
			while(iter.hasNext()){
				item = iter.next();
				rst |= checkItem.contains(item) ? 1 : 0;
				if(rst == 1) break;
			}
		}else if(op.equals("and")){
			while(iter.hasNext()){
				item = iter.next();
				rst &= checkItem.contains(item) ? 1 : 0;
				if(rst == 0) break;
			}
		}else
			return -1;
		
		return rst;
	}
	
	/**
	 * Requires a stored tree, as left by a successful parseRule. app_list starts from any list
	 * already stored for the package, so analyzing it twice without clearResult adds its
	 * categories, and the package itself, a second time.
	 */
	public void analysis(Context ctx, ApplicationInfo app_info){
		
		if((app_info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) return;
		
		setPermissionInfo(ctx, app_info.packageName);
		
		ArrayList<String> app_list;
		ArrayList<category> category;
		ArrayList<String> category_list;
		ArrayList<operation> operation;
		int rst = 0;
		
		app_list = mApplicationInfo.get(app_info.packageName);
		if(app_list == null)
			app_list = new ArrayList<String>();
		category = mTree.get(PrivacyTree).getCategory();
		for(int i=0; i < category.size(); i++){
			category_list = mCategoryInfo.get(category.get(i).getName());
			operation = category.get(i).getOperation();
			rst = analysis(ctx, app_info.packageName, operation);
			if(rst == 1){
				if(category_list == null)
					category_list = new ArrayList<String>();
				category_list.add(app_info.packageName);
				mCategoryInfo.put(category.get(i).getName(), category_list);
				app_list.add(category.get(i).getName());
			}
		}
		if(app_list.size() > 0)
			mApplicationInfo.put(app_info.packageName, app_list);
	}
}
