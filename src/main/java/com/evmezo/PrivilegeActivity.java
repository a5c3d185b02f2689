/*
 * Lets the user submit a privilege code and, when the server accepts it, opens InfoActivity for
 * the matched goods. The member ID comes from CacheModel.user or, failing that, from the
 * "memberID" saved in LOGIN_KEY_NEW. The send button runs PrivilegeAsyncTask with the typed code
 * behind a progress dialog. On success the code is saved and InfoActivity starts with request code
 * 1065, and its results 2060 and 2050 are passed on to this activity's caller before it finishes.
 */
package com.evmezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.evmezo.model.CacheModel;
import com.evmezo.model.GoodsDetailModel;
import com.evmezo.utils.JsonUtil;

public class PrivilegeActivity extends StatActivity {

	private Button returnBtn;
	private Button sendBtn;
	private EditText edit;
	private JsonUtil jsonUtil;
	/**
	 * One Toast is kept so that the previous message is cancelled before each new one, instead of
	 * messages queuing.
	 */
	private Toast toast;
	private int userid;
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		jsonUtil = new JsonUtil(this);
		if(CacheModel.user!=null){
			userid = CacheModel.user.getMemberID();
		}else{
			SharedPreferences settings = getSharedPreferences("LOGIN_KEY_NEW", MODE_PRIVATE);
			userid = settings.getInt("memberID", -1);
			// With no cached user and no saved ID, userid stays at -1. Only a toast is shown, and
			// setup continues.
			if(-1 == userid){
				Toast toast = Toast.makeText(this, "您好,请退出并重新登录!",Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		initUi();
		initEvent();
	}
	
	private void initUi(){
		returnBtn = (Button) findViewById(R.id.privilege_return_btn);
		sendBtn = (Button) findViewById(R.id.privilege_title_send_btn);
		edit = (EditText) findViewById(R.id.privilege_edit);
	}
	
	private void initEvent(){
		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Only an exactly empty field is refused, so a code made of spaces is still sent.
				if(!edit.getText().toString().equals("")){
					progress = ProgressDialog.show(
							PrivilegeActivity.this, null, "特权验证中...");
					progress.show();
					new PrivilegeAsyncTask().execute(edit.getText().toString());
				}else{
					if(toast!=null){
						toast.cancel();
					}
					toast = Toast.makeText(PrivilegeActivity.this, "请输入特权码",Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult( int requestCode,  int resultCode,  Intent data)  
	{             
		super.onActivityResult(requestCode, resultCode, data);  
		switch(requestCode){  
			// 1065 matches the request at the InfoActivity launch. Any other result code leaves
			// this activity open.
			case 1065:  
				switch(resultCode){  
					case 2060: 
						setResult(2060);
						finish();
						break;
					case 2050: 
						setResult(2050);
						finish();
						break;  
				}  
				break;  
		}  
	} 
	
	private class PrivilegeAsyncTask extends AsyncTask<String,String,GoodsDetailModel>{

		@Override
		protected void onPostExecute(GoodsDetailModel result){
			// The dialog is cancelled in both branches. A null result and a result whose isResult
			// is false get the same failure toast.
			if(result==null){
				if(progress!=null){
					progress.cancel();
				}
				if(toast!=null){
					toast.cancel();
				}
				toast = Toast.makeText(PrivilegeActivity.this, "验证失败，请核对兑换码格式及有效性",Toast.LENGTH_SHORT);
				toast.show();
			}else{
				if(progress!=null){
					progress.cancel();
				}
				if(result.isResult()){	
					SharedPreferences settings = getSharedPreferences("PRIVILEGE_CODE_KEY", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Stores the field's current text, which is the submitted code unless it was
					// edited while the request ran.
					editor.putString("code", edit.getText().toString());
					editor.commit();
					Intent intent =new Intent();
					intent.putExtra("goodsID", result.getGoodsID());
					// shenqing is true only when the returned state is 0.
					intent.putExtra("shenqing", result.getState()==0);
					intent.setClass(PrivilegeActivity.this, InfoActivity.class);
					startActivityForResult(intent, 1065);
				}else {
					if(toast!=null){
						toast.cancel();
					}
					toast = Toast.makeText(PrivilegeActivity.this, "验证失败，请核对兑换码格式及有效性",Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
		
		@Override
		protected GoodsDetailModel doInBackground(String... params){
			// Sends the typed code, the resolved userid (possibly -1) and the application's
			// cityID.
			return jsonUtil.getEventCode(params[0], userid, ((BMapApiApp)getApplication()).cityID);
		}
	}
}
