/*
 * Bridges a Weex page to the native file picker. chooseFileAction turns the page's JSON options
 * into a ParamEntity, stores the page's callback and starts MainActivity for a result under
 * REQUEST_CODE. When that activity finishes, onActivityResult reads the "respond" path list and
 * hands it to the stored callback. Only one callback is kept, so a second call before the first
 * result replaces the first callback.
 */
package com.elrovex.choosefiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elrovex.choosefiles.model.ParamEntity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

public class ChooseFilesModule extends WXModule{
    String TAG = "ChooseFilesModule";
    private JSCallback callback;
    /**
     * Serves as the request code for startActivityForResult and, in the picker fragments, as the
     * code they pass to setResult. It is a mutable static, so a change applies to both sides.
     */
    public static  int REQUEST_CODE = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this request code that carry the "respond" extra are handled here. A
        // picker closed without data, or any other request, goes to the superclass and the
        // callback is not invoked.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            //根据自定义的requestCode处理原生页面返回结果
            Log.d("TestModule", "原生页面返回----" + data.getStringArrayListExtra("respond"));
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("respond");
            if (callback != null){
                //返回给h5页面数据
                JSONObject jsonObject = new JSONObject();
                // The reply has the form {code:"0", msg:"success", data:[absolute paths]}, and
                // code is the string "0", not a number.
                jsonObject.put("code","0");
                jsonObject.put("msg","success");
                jsonObject.put("data",stringArrayListExtra);
                callback.invoke(jsonObject);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @JSMethod(uiThread = true)//设置true，表示在UI线程执行此方法
    public void chooseFileAction(JSONObject jsonObject,JSCallback jsCallback) {
        this.callback = jsCallback;
        // With no instance, or a context that is not an Activity, nothing is launched and the
        // callback is never invoked.
        if (mWXSDKInstance != null){
            if (mWXSDKInstance.getContext() instanceof Activity){
                Intent intent = new Intent(mWXSDKInstance.getContext(), MainActivity.class);
                ParamEntity paramEntity = new ParamEntity();
                paramEntity.setTheme(R.style.LFileTheme);
                // Options that are absent or null fall back to defaults: multi-select on, icon
                // style 1, at most 30 files. fileTypes, chooseMode and btnText are left unset when
                // missing, and fileTypes is also left unset when empty.
                if (jsonObject != null && jsonObject.containsKey("mutilyMode") && jsonObject.getBoolean("mutilyMode") != null){//多选开关
                    paramEntity.setMutilyMode(jsonObject.getBooleanValue("mutilyMode"));
                }else {
                    paramEntity.setMutilyMode(true);//不设置默认为多选
                }
                if (jsonObject != null && jsonObject.containsKey("iconStyle") && jsonObject.getInteger("iconStyle") != null){//展示样式
                    paramEntity.setIconStyle(jsonObject.getInteger("iconStyle"));
                }else {
                    paramEntity.setIconStyle(1);//不设置默认为1
                }
                if (jsonObject != null && jsonObject.containsKey("fileTypes") && jsonObject.getJSONArray("fileTypes") != null && jsonObject.getJSONArray("fileTypes").size() > 0){//筛选的文件类型
                    paramEntity.setFileTypes(jsonObject.getJSONArray("fileTypes").toArray(new String[]{}));
                }
                if (jsonObject != null && jsonObject.containsKey("maxNum") && jsonObject.getInteger("maxNum") != null){//最大多选数量
                    paramEntity.setMaxNum(jsonObject.getInteger("maxNum"));
                }else {
                    paramEntity.setMaxNum(30);//不设置默认为30
                }
                if (jsonObject != null && jsonObject.containsKey("chooseMode") && jsonObject.getBoolean("chooseMode") != null){//是否为单选模式
                    paramEntity.setChooseMode(jsonObject.getBoolean("chooseMode"));
                }
                if (jsonObject != null && jsonObject.containsKey("btnText") && !TextUtils.isEmpty(jsonObject.getString("btnText"))){//按钮显示文案
                    paramEntity.setBtnText(jsonObject.getString("btnText"));
                }
                paramEntity.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());// 手机存储及内存卡
                paramEntity.setGreater(true);//true表示按大于文件大小条件筛选
                // The "extra_options" key must match the key the picker fragments read with
                // getParcelableExtra.
                intent.putExtra("extra_options", paramEntity);
                ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
            }
        }
    }

}
