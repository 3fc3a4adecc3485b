/*
 * Reads a JSON metadata asset into a shared static object once, then answers per-file lookups of
 * long values such as size and mtime from it. loadMetaData must succeed before getLastModified or
 * getMetaLong are called, since both throw IllegalArgumentException while metaData is null. Lookup
 * paths are normalized with File.getPath before use as JSON keys.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 에셋 폴더에 포함된 엔진 파일의 메타 데이터를 다루기 위한 클래스입니다.
 */
class EngineAssetMetadata {
    /**
     * Stays null until a load succeeds, so a failed load leaves it null and a later call reads the
     * asset again.
     */
    static JSONObject metaData;
    public static final String KEY_SIZE = "size";
    public static final String KEY_MTIME = "mtime";

    /**
     * 엔진 파일의 마지막 수정 시각을 반환합니다.
     *
     * @param assetFilePath 파일 경로
     * @return 마지막 수정 시각
     */
    static long getLastModified(String assetFilePath) throws IllegalArgumentException, NoSuchElementException {
        if (metaData == null || FileUtils.isBlank(assetFilePath)) {
            throw new IllegalArgumentException("Meta data or file path is invalid.");
        }
        assetFilePath = new File(assetFilePath).getPath();
        try {
            // A missing path entry or a missing or non-numeric mtime value raises JSONException,
            // which is rethrown as NoSuchElementException.
            return ((JSONObject) metaData.get(assetFilePath)).getLong(KEY_MTIME);
        } catch (JSONException e) {
            throw new NoSuchElementException("Meta data file has not data of [" + assetFilePath + "]");
        }
    }

    /**
     * 엔진 파일 메타데이터를 반환합니다.
     *
     * @param assetFilePath 파일 경로
     * @param key 메타데이터 키
     * @return 메타데이터
     */
    static long getMetaLong(String assetFilePath, String key) throws IllegalArgumentException, NoSuchElementException {
        if (metaData == null || FileUtils.isBlank(assetFilePath)) {
            throw new IllegalArgumentException("Meta data or file path is invalid.");
        }
        assetFilePath = new File(assetFilePath).getPath();
        try {
            // Same lookup as getLastModified, but the field name comes from the caller, e.g.
            // KEY_SIZE or KEY_MTIME.
            return ((JSONObject) metaData.get(assetFilePath)).getLong(key);
        } catch (JSONException e) {
            throw new NoSuchElementException("Meta data file has not data of [" + assetFilePath + "]");
        }
    }

    /**
     * 엔진 파일에 대한 메타데이터를 불러옵니다.
     *
     * @param context 애플리케이션 Context
     * @throws IOException 엔진 메타데이터를 불러오는데 실패했을 때 발생.
     * @throws JSONException 레퍼런스 파일이 잘못된 형태일 때 발생.
     */
    static int loadMetaData(Context context) throws IOException, JSONException {
        // Once metaData is set, later calls return 0 without rereading the asset.
        if (metaData != null) {
            return 0;
        }
        if (context == null) {
            throw new IllegalArgumentException("Invalid Context.");
        }
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getAssets().open(BaseEngine.ENGINE_DIR + "engine_meta.json");
            // An asset reporting zero available bytes is rejected before any read.
            if (inputStream.available() <= 0) { // Size 0
                throw new IOException("Engine Meta Data Size is invalid.");
            }
            StringBuilder assetsFileContents = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] charBuffer = new char[1024];
            int readedLength = 0;
            while ((readedLength = bufferedReader.read(charBuffer)) != -1) {
                // A full read appends the whole buffer; a shorter read appends only readedLength
                // chars, so leftover characters from an earlier read are not added.
                if (readedLength == 1024) {
                    assetsFileContents.append(charBuffer);
                } else {
                    assetsFileContents.append(charBuffer, 0, readedLength);
                }
            }
            String fileData = assetsFileContents.toString();
            if (FileUtils.isBlank(fileData)) {
                throw new IOException("Engine Meta Data is empty.");
            } else {
                metaData = new JSONObject(fileData);
                return 0;
            }
        } finally {
            // Runs whether parsing succeeds or throws, so both streams are closed on every path.
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(bufferedReader);
        }
    }
}
