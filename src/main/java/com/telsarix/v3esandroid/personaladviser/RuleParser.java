/*
 * Loads the rule file from app storage and parses it into a PrivacyTree kept in a static field.
 * Before reading, a pending new rule file replaces the main rule file. The main file is copied to
 * a working copy when that replacement happened or when no working copy exists. Only the working
 * copy is read, and only after IntegrityChecker verifies it. If that fails, AppAnalysis is asked
 * to patch the rules and the read is tried once more.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;

import com.telsarix.v3esandroid.personaladviser.rulemodel.operation;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operationDeserializer;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operationSerializer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import integrity.IntegrityChecker;

import streamutil.StreamCopier;

public class RuleParser {

	/**
	 * Shared by every caller; it stays null until a parse succeeds.
	 */
	private static PrivacyTree mTree;
	
	private static RuleParser instance;
	
	/**
	 * Replaced by each getInstance call, so file paths resolve against the most recent context.
	 */
	private static Context mCtx;
	
    /** v3mobilep.v3d.new 파일로 v3mobilep.v3d 업데이트가 필요한지 판단하고,
     *  업데이트가 필요하면 업데이트를 함
     *  return true: 업데이트가 실행되었거나 cur 파일이 없음,  false: 업데이트가 필요 없거나 에러*/
    private boolean doesNeedToUpdate() {
    	// Example: with the new file present, the main file is deleted and the new file is renamed
    	// to it, which returns true; a failed delete or rename returns false and leaves the
    	// working copy as it was. Without a new file, the result is true only when the working
    	// copy is missing.
    	File newSchedule = new File(mCtx.getFilesDir(), PersonalAdviserConst.NewFile);
    	File old = new File(mCtx.getFilesDir(), PersonalAdviserConst.Cur_RuleFile);
    	
    	if (newSchedule.exists()) {
    		File cur = new File(mCtx.getFilesDir(), PersonalAdviserConst.RuleFile);
    		if (cur.exists()) {
    			boolean res = cur.delete();
    			if (res == false) return false;
    		}
    		
    		boolean res = newSchedule.renameTo(cur);
    		if (res == false) return false;
    		
    		return true;
    	}
    	return !old.exists();
    }
    
	public static RuleParser getInstance(Context ctx) {
		mCtx = ctx;
		if (instance == null)
			instance = new RuleParser();
		return instance;
	}
    
    // 필요하면 룰 파일을 cur 파일로 복사한 후, 검증된 cur 파일의 내용을 반환
    private InputStream getStrFromFile() {
		InputStream is = null;

		File fileSource = new File(mCtx.getFilesDir(), PersonalAdviserConst.RuleFile);
		File fileDes = new File(mCtx.getFilesDir(), PersonalAdviserConst.Cur_RuleFile);
		
		// v3mobilep.v3d.new 파일로 v3mobilep.v3d 업데이트가 필요한지 판단하고,
		// 업데이트가 필요하면 업데이트함
		boolean result = doesNeedToUpdate();
		if (result == true) {
			// cur를 지우고, v3mobilep.v3d 를 v3mobilep_cur.v3d 로 복사
			// 1. cur를 지움
            if (fileDes.exists()) {
            	fileDes.delete();
			}
            
            // 2. v3mobilep.v3d 를 v3mobilep_cur.v3d 로 복사
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
            	fis = new FileInputStream(fileSource);
            	fos = new FileOutputStream(fileDes);
            	StreamCopier.copy(fis, fos);
            	// The working copy keeps the source file's modification time.
            	fileDes.setLastModified(fileSource.lastModified());
            } catch (IOException e) {
            	
            } finally {
            	if (fis != null)
            		try {fis.close();} catch(IOException e) {}
            	
            	if (fos != null)
            		try {fos.close();} catch(IOException e) {}
            }
		} // if (result == true)
		
		IntegrityChecker.ContentHolder holder = new IntegrityChecker.ContentHolder();
		// Only the verified body bytes reach the parser, never the raw file; a failed check yields
		// null.
		if (IntegrityChecker.verifyFile(mCtx, PersonalAdviserConst.Cur_RuleFile, holder) == false) {
			is = null;
		} else {
			is = new ByteArrayInputStream(holder.body);
		}
		
		return is;
	}
    
    public PrivacyTree getPrivacyTree() {
    	return mTree;
    }
    
    public int parse() throws JsonSyntaxException, JsonIOException, IOException {
    	InputStream rule = getStrFromFile();

        if (rule == null) {
        	/** 룰 파일 에러인 경우 Patch를 수행함 */
        	AppAnalysis instance = AppAnalysis.getInstance(mCtx);
        	
        	//0. 패치를 수행함 
        	instance.patchPrivacyRule(mCtx);
        	
        	// A second null after the patch ends the parse with PARSE_FILE_ERR, and mTree keeps
        	// its earlier value.
        	rule = getStrFromFile();
        	
        	//패치후에도 복구가 안되는 경우 일단 에러로 Return	
            if( rule == null )
            	return RuleConst.PARSE_FILE_ERR;

        }
    
    	
    	GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(operation.class, new operationSerializer());
		gsonb.registerTypeAdapter(operation.class, new operationDeserializer());
		gsonb.setPrettyPrinting();
		
		// Gson reads the UTF-8 JSON into a PrivacyTree by field name and uses the registered
		// adapters for operation values; syntax and I/O exceptions propagate to the caller instead
		// of becoming result codes.
		mTree = gsonb.create().fromJson(new InputStreamReader(rule, "UTF-8"), PrivacyTree.class);
		
		return RuleConst.SUCCESS;
    }
}
