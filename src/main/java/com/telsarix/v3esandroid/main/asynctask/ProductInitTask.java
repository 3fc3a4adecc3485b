/*
 * Runs PackageSetup.updateFromPackage on a background thread. Back on the main thread, a result of
 * 0 sets the product_init_state setting to true through SettingManager.
 */
package com.telsarix.v3esandroid.main.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.settingmgr.SettingManager;

import init.PackageSetup;

public class ProductInitTask
        extends AsyncTask<String, Integer, Integer>
{

    /**
     * This result code from updateFromPackage counts as success. Any other value leaves
     * product_init_state as it was.
     */
    private final int initState        = 0;

    private Context   context;

    public ProductInitTask(Context context)
    {
        this.context = context;

    }

    @Override
    protected Integer doInBackground(String... params)
    {
        PackageSetup setup = PackageSetup.getInstance(context);
        return setup.updateFromPackage();
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        //제품 초기값 설정에 성공한 경우에만 관련 값 변경
        if (result == initState){
            new SettingManager(context).setBoolean("product_init_state", true);
        }
    }

}
