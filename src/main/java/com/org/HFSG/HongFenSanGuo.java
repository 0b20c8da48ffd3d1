/*
 * Runs the Cocos2d-x game activity and connects it to the ElraVik user, payment and analytics
 * plugins. The game posts Param messages to mHandler: 9 starts login, 10 either records role data
 * in mRoleInfo or starts a payment built from that role data, and 11 logs out or exits. The
 * listeners registered in setListener answer asynchronously, showing toasts through the same
 * handler and passing the logged-in user id and channel id to native code through MyJni. onCreate
 * must publish the activity in Global before initElraVik, and every lifecycle callback is
 * forwarded to PluginWrapper.
 */
package com.org.HFSG;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikAnalytics;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikParam;
import com.elravik.framework.java.ElraVikUser;
import com.elravik.framework.java.ToolBarPlaceEnum;
import com.org.HFSG.util.Global;
import com.org.HFSG.util.MyJni;
import com.org.HFSG.util.Param;
import com.org.HFSG.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Hosts the Cocos2d-x game and routes messages posted to mHandler to the ElraVik user and payment
 * plugins. The listeners set in setListener report results back through the same handler and
 * through MyJni.
 */
public class HongFenSanGuo extends Cocos2dxActivity  
{
    /**
     * Shared user-plugin singleton used by the handler and the listeners for login, logout and
     * named plugin functions.
     */
    ElraVikUser  user = ElraVikUser.getInstance();
    /**
     * Reused for every payment; recharge overwrites each key before handing the map to
     * payForProduct.
     */
    private Map<String, String> mProductionInfo = new HashMap<String, String>();//订单数据
    /**
     * Filled by message 10 when its iArg1 is 0 or less; recharge later copies zoneId, roleId,
     * roleName and roleLevel from it, so a payment made before any role submission sends null for
     * those fields.
     */
    private Map<String, String> mRoleInfo = new HashMap<String, String>();      //角色信息
    
    /**
     * Set when the game's own switch-account button triggers a logout on one channel, so the
     * logout callback (code 7) can skip reporting a login once and clear the flag.
     */
    private boolean isClickChangeUserBtn = false;
    /**
     * Cleared in onStop only when no process of this package is in the foreground; onResume then
     * calls the plugin's "pause" function once and sets it back.
     */
    private boolean isAppForeground = true;
    
    static{
    	// Loads the native game library when the class is initialised, before any instance exists.
    	System.loadLibrary("cocos2dcpp");
    }
    
    /**
     * Created only for one channel in initElraVik and dismissed by the user listener's
     * init-success callback.
     */
    private ProgressDialog progressDialog;
    //根据渠道返回商品ID
    private String getGoodId(int goodIndex){

        // Stays empty when the channel matches neither branch or goodIndex is outside 1 to 9; for
        // example index 3 on the first channel yields "106774".
        String strGoodId = "";
        //获取渠道号
        String channelId = ElraVik.getInstance().getChannelId();
        
        System.out.println("======getChannelId==" + channelId);
        if (channelId.equals("111226"))
        {
	        switch (goodIndex) 
	        {
			case 1:
				strGoodId = "106772";
				break;
			case 2:
				strGoodId = "106773";
				break;
			case 3:
				strGoodId = "106774";
				break;
			case 4:
				strGoodId = "106775";
				break;
			case 5:
				strGoodId = "106776";
				break;
			case 6:
				strGoodId = "106777";
				break;
			case 7:
				strGoodId = "106778";
				break;
			case 8:
				strGoodId = "106779";
				break;
			case 9:
				strGoodId = "107779";
				break;
			}
        }
        else if(channelId.equals("000016"))
        {
        	//商品ID
        	switch (goodIndex) {
            case 1:
                strGoodId = "68920";
                break;
            case 2:
                strGoodId = "68921";
                break;
            case 3:
                strGoodId = "68922";
                break;
            case 4:
                strGoodId = "68923";
                break;
            case 5:
                strGoodId = "68924";
                break;
            case 6:
                strGoodId = "68925";
                break;
            case 7:
                strGoodId = "68926";
                break;
            case 8:
                strGoodId = "68927";
                break;
            case 9:
                strGoodId = "78041";
                break;
        	}

        }
        
        return strGoodId;
    }

    /**
     * price is message 10's iArg1, which is always positive here. Nothing happens unless exactly
     * one payment plugin is registered, and that plugin receives the whole product map.
     */
    private void recharge(int price, String productId, String productName ,int goodsIndex)
    {	
        AnySDKIAP iap = AnySDKIAP.getInstance();
        ArrayList<String> list = iap.getPluginId();//获取支付插件的pluginid
        if (list.size() == 1) {
        	System.out.println("======recharge");
            mProductionInfo.put("Product_Price", String.valueOf(price));//产品价格
            
            // Product_Id depends on the channel: a fixed "10", a lookup through getGoodId, or else
            // the index as text, so goodsIndex 4 on any other channel sends "4".
            if (ElraVik.getInstance().getChannelId().equals("000009") || ElraVik.getInstance().getChannelId().equals("000349")) {
                mProductionInfo.put("Product_Id", "10");
            }
            else if (ElraVik.getInstance().getChannelId().equals("111226") || ElraVik.getInstance().getChannelId().equals("000016")) 
            { 
            	 mProductionInfo.put("Product_Id", getGoodId(goodsIndex));
            }
            else {
                mProductionInfo.put("Product_Id", String.valueOf(goodsIndex));//产品id
            }        

            if (ElraVik.getInstance().getChannelId().equals("000014"))// 该渠道商品名称需要传 金币包
            {
            	// On that channel indices 1 to 8 are sent under the fixed name, and only index 9
            	// or higher keeps the game's own product name.
            	if (goodsIndex < 9) {
            		mProductionInfo.put("Product_Name","金币包");
			    }else {
			    	mProductionInfo.put("Product_Name", productName);//产品名称
				}
            }else {
            	mProductionInfo.put("Product_Name", productName);
			}
            
            mProductionInfo.put("Product_Count", "1");//产品数量
            // These role fields come from the last role submission held in mRoleInfo.
            mProductionInfo.put("Server_Id", mRoleInfo.get("zoneId"));//所属区域ID
            mProductionInfo.put("Role_Id", mRoleInfo.get("roleId"));//角色ID
            mProductionInfo.put("Role_Name", mRoleInfo.get("roleName"));//角色名称
            mProductionInfo.put("Role_Grade", mRoleInfo.get("roleLevel"));//角色等级
            mProductionInfo.put("Role_Balance", "1");//         角色游戏币余额
            mProductionInfo.put("EXT", productId);//自定义透传参数 作为游戏充钱回调参数 
            iap.payForProduct(list.get(0), mProductionInfo);//参数二：mapInfo为产品支付信息。
        }
    }
    
	/**
	 * param holds the Param of the most recently handled message, payParam that of the last
	 * payment. The payment callback's "paying" code resends payParam as message 10.
	 */
	private Param param = null;
	/**
	 * Kept apart from param because param is overwritten by every handled message, including the
	 * toast messages whose obj is null.
	 */
	private Param payParam = null;
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message replaces param, so after a 100 or 101 toast message (sent without obj)
            // param is null.
            param = (Param)msg.obj;
            switch (msg.what) 
            {
            case 9://登陆
            	System.out.println("========EM_LFFLogin");
            	// On this channel a request with iArg1 0 is ignored, because the user listener
            	// logs in by itself once initialisation succeeds.
            	if (ElraVik.getInstance().getChannelId().equals("001201") && param.iArg1 == 0) {

				}
            	else {
            		user.login();
				}
            	break;
                
            case 10://充值 包括角色信息
            	int uid = param.iArg1;
            	System.out.println("========EM_LFFPay："+uid);
            	// A positive iArg1 is a payment; 0, -1 and -2 are role events, and any other
            	// negative value resubmits the role with whatever dataType and ext were set last.
            	if (uid > 0)
            	{
            		// Saved so the payment callback's "paying" code can replay this exact request.
            		payParam = param;
            		recharge(uid, param.sArg1, param.sArg2, param.iArg3);
				}
            	else {
            		if (uid == 0)//进入游戏
					{
						mRoleInfo.put("dataType", "1");
						mRoleInfo.put("ext", "login");
					}
            		else if (uid == -1) { //创建角色
            			System.out.println("========EM_YouleCreateRole");
            			mRoleInfo.put("dataType", "4");
            			mRoleInfo.put("ext", "createRole");
					}
            		//调用离开游戏
            		else if (uid == -2) {
            			mRoleInfo.put("dataType", "5");
            			mRoleInfo.put("ext", "leaveUp");
					}
            		mRoleInfo.put("roleId", param.sArg1); //玩家角色ID 必须
            		mRoleInfo.put("roleName", param.sArg2); // 角色名 必须
            		mRoleInfo.put("roleLevel", String.valueOf(param.iArg2)); // 角色级别 
            		mRoleInfo.put("zoneId", String.valueOf(param.iArg3));
            		mRoleInfo.put("zoneName", "zhulu"); // 游戏区服名称，不能为空 “”
            		// Role fields are stored before submitting, so a later payment reuses them.
            		user.callFunction("submitLoginGameRole", new ElraVikParam(mRoleInfo));//提交游戏角色信息
				}
            	 break;
                
            case 11://切换账号 或是直接退出
            	// iArg1 1 means switch account through logout; any other value exits.
            	if (param.iArg1 == 1) {
            		if (ElraVik.getInstance().getChannelId().equals("000005")) {
        				isClickChangeUserBtn = true;
            		}
            		user.callFunction("logout");//登出
				}
            	else {
            		//退出游戏
            		elravikExit();
				}
            	System.out.println("========EM_MengExitOrChange");
            	break;
            	
            // Posted by the user listener on login success, so the toast runs on the handler's
            // thread.
            case 100: //登陆
            	Toast.makeText(HongFenSanGuo.this, "登陆成功", Toast.LENGTH_SHORT).show();
            	break;
            	
            // Posted by the payment listener on payment success.
            case 101:
            	Toast.makeText(HongFenSanGuo.this, "充值成功", Toast.LENGTH_SHORT).show();
            	break;
                        
            default:
                break;
            }
        }
    };  
  
    /**
     * Only finishes the activity; the process itself ends in onDestroy.
     */
    public void Exit() {
        finish();
    }
    
    /**
     * Prefers the plugin's own exit flow; without it a confirm dialog is shown, where cancel only
     * dismisses and confirm finishes the activity and kills the process.
     */
    public void elravikExit()
    {
    	if (ElraVikUser.getInstance().isFunctionSupported("exit")) {
    		ElraVikUser.getInstance().callFunction("exit");//exit要处理
    		System.out.println("=====isFunctionSupported");
        }
    	else
    	{
    		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle("提示!"); // 标题
             builder.setMessage("确认退出吗？"); // 提示信息
             builder.setNegativeButton("取消", null);
             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                 	finish();//退出
                 	System.exit(0);
                 }
             });
             // 对话框的显示
             builder.create().show();	
		}
	}

    /**
     * Listeners are registered right after init so that init results and later login and payment
     * results reach them.
     */
    void initElraVik() 
    {
    	 ElraVik.getInstance().init(this, 
                                   "YOUR_APP_KEY", 
                                   "YOUR_APP_SECRET", 
                                   "YOUR_PRIVATE_KEY", 
                                   "http://oauth.elravik.com/api/OauthLoginDemo/Login.php");
    	 setListener();
    	 // The loading dialog is indeterminate and not cancelable, so it stays until the
    	 // init-success callback dismisses it.
    	 if (ElraVik.getInstance().getChannelId().equals("001201")) 
    	 {
    		//初始化完成前显示加载提示框
       		  progressDialog  = ProgressDialog.show(this, "", "Loading...", true, false);
		}
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() 
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    
    @Override
	protected void onPause() {
    	// The plugin is paused before the activity, and on resume it resumes after it.
    	PluginWrapper.onPause();
		super.onPause();
	}
    
 
    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
        // Each resume opens an analytics session that the matching onStop closes.
        ElraVikAnalytics.getInstance().startSession();
        if (!isAppForeground) {
        	ElraVikUser.getInstance().callFunction("pause");
            isAppForeground = true;
        }
    }
    
    @Override
    protected void onRestart() {
    	PluginWrapper.onRestart();
    	super.onRestart();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		ElraVikAnalytics.getInstance().stopSession();
		System.out.println("=====onStop");
		// Only a stop that leaves no process of this package in the foreground counts as going to
		// the background.
		if (!isAppOnForeground()) {
			isAppForeground = false;
		}
	}
    
    /**
     * Returns true when a running process named after the package has foreground importance; a
     * null process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	PluginWrapper.onDestroy();
    	
        System.out.println("=====onDestroy");
        ElraVik.getInstance().release();
        // Releases the SDK, then ends the whole process so that no native game state survives the
        // activity.
        System.exit(0);//关闭游戏
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	// Intents and activity results are forwarded so plugin screens can receive their replies.
    	PluginWrapper.onNewIntent(intent);
    	super.onNewIntent(intent);
    }
		
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    { 
    	super.onActivityResult(requestCode, resultCode, data);
    	PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Keeps the display awake while the game runs.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        
        // Must be set before initElraVik, because the payment listener's code 7 posts through
        // Global.hongFenSanGuo.mHandler.
        Global.hongFenSanGuo = this;

        //创建游戏文件保存路径
        Utils.createGameFilePath();
        // Runs last, after the game file path exists and Global points at this activity.
        initElraVik();
    }

    /**
     * Both listeners call back asynchronously and may write to mHandler and to the flags above.
     */
    public void setListener() 
    {			 
        //设置登陆 支付回调监听
    	ElraVikUser.getInstance().setListener(new ElraVikListener()
    	{
    		@Override
    		public void onCallBack(int code, String msg) 
            {
    			System.out.println("=====arg0"+code+"====arg1"+msg);
    			
    			// Codes are the user plugin's result codes; unlisted codes are ignored.
    			switch (code) {
    			case 0://初始化成功
    				System.out.println("======INIT_SUCCESS");
    				// The dialog dismissed here is created in initElraVik for the same channel
    				// only, so this branch is the only place it exists.
    				if (ElraVik.getInstance().getChannelId().equals("001201")) {
    					  //dismiss
    					  progressDialog.dismiss();
    					  //登陆
		                  user.login();
					}
    			 break;
    			case 1://初始化失败
    				Exit();
    			 break;
    			case 2://登陆成功
    			{
     				//调用SDK工具条
    				ElraVikParam toolBarParam = new ElraVikParam(ToolBarPlaceEnum.kToolBarTopLeft.getPlace());
    				// Shows the plugin toolbar at the top-left after each successful login.
    				user.callFunction("showToolBar", toolBarParam);
    				
    				//登陆成功提示
    				Message message = Message.obtain();
					message.what = 100;
					mHandler.sendMessage(message);
					
					//JNI
    				String platfromId = ElraVik.getInstance().getChannelId();
    				String userid = user.getUserID();
    				System.out.println("======LOGIN_SUCCESS==platfromId="+platfromId+"==userid="+userid);
    				// Integer.valueOf drops leading zeros, so a channel id such as "000016"
    				// reaches native code as 16; a non-numeric channel id would throw.
    				MyJni.AnyLoginCallback(userid,Integer.valueOf(platfromId));
    			}
    			 break;

    			// Codes 3 to 6 are all logged as a failed login; only on one channel does code 5
    			// show a toast asking for the client apps.
    			case 3:   //登陆失败
    			case 4:   //登陆取消
    			case 5:
    			case 6:
    				System.out.println("======LOGIN_faild");
    				ElraVikAnalytics.getInstance().logError("login", "fail");
    				String channelID = ElraVik.getInstance().getChannelId();
    				if (channelID.equals("160136") && code == 5) {
        				Toast.makeText(HongFenSanGuo.this, "请安装QQ或微信客户端！", Toast.LENGTH_SHORT).show();
					}
    			 break;
    			 
    			// On two channels a logout that the game's button did not cause is treated as an
    			// account switch and reported as a new login; a button-caused logout only clears
    			// the flag, which just one of the two channels ever sets.
    			case 7:  //登出成功
    				System.out.println("======ACTION_RET_LOGOUT_SUCCESS");
    				//游戏中有切换账号按钮
    				if (ElraVik.getInstance().getChannelId().equals("000005") || ElraVik.getInstance().getChannelId().equals("000890")) {    					
    					if (isClickChangeUserBtn) {
    						isClickChangeUserBtn = false;
						}
    					else {
    						String platfromId = ElraVik.getInstance().getChannelId();
    						String userid = user.getUserID();
    						System.out.println("======ACTION_RET_ACCOUNTSWITCH_SUCCESS==platfromId="+platfromId+"==userid="+userid);
	                        MyJni.AnyLoginCallback(userid,Integer.valueOf(platfromId));
						}
					}
    			 break;
    			case 8:   //登出失败
    				System.out.println("======ACTION_RET_LOGOUT_FAIL");
    			 break;
    			// On these two channels an account switch is reported to native code like a fresh
    			// login.
    			case 15:   //切换账号成功
    				System.out.println("======ACTION_RET_ACCOUNTSWITCH_SUCCESS");
    				//点切换账号调用的是这个
    				if (ElraVik.getInstance().getChannelId().equals("160086") || ElraVik.getInstance().getChannelId().equals("111226") ) {
						String platfromId = ElraVik.getInstance().getChannelId();
						String userid = user.getUserID();
						System.out.println("======ACTION_RET_ACCOUNTSWITCH_SUCCESS==platfromId="+platfromId+"==userid="+userid);
						MyJni.AnyLoginCallback(userid,Integer.valueOf(platfromId));
					}
    			 break;
    			// On this channel a failed switch still reports the current user id as a login.
    			case 16:   //切换账号失败
    				System.out.println("======ACTION_RET_ACCOUNTSWITCH_FAIL");
    				//JNI
    				if (ElraVik.getInstance().getChannelId().equals("111323")) {
    					String platfromId = ElraVik.getInstance().getChannelId();
    					String userid = user.getUserID();
    					System.out.println("======ACTION_RET_ACCOUNTSWITCH_SUCCESS==platfromId="+platfromId+"==userid="+userid);
    					MyJni.AnyLoginCallback(userid,Integer.valueOf(platfromId));
					}
    			 break;
    			// The plugin's exit page closing ends the activity, which leads to onDestroy and
    			// process exit.
    			case 12: //退出页面
    				System.out.println("======ACTION_RET_EXIT_PAGE=");
    				Exit();
    			 break;
    			default:
    				break;
    			}
                                                                                                                                                                                        
            }
            });
    	
    	//设置支付回调监听
    	AnySDKIAP.getInstance().setListener(new ElraVikListener()
    	{
    		// Payment codes are a separate set from the user listener's, so the same number means
    		// different things here.
    		@Override
    		public void onCallBack(int code, String msg) {
    			// Log对象 打印信息
	            Log.d(String.valueOf(code), msg);
    			switch (code) {
    			case 0://支付成功
    				System.out.println("======PAYRESULT_SUCCESS");
    				//支付成功提示
    				Message message = Message.obtain();
					message.what = 101;
					mHandler.sendMessage(message);
    			 break;

    			 case 1://支付失败
    				 System.out.println("======PAYRESULT_FAIL");
    			 break;
    			 case 2://支付取消
    				 System.out.println("======PAYRESULT_CANCEL");
    			 break;

    			case 3://网络错误
    				System.out.println("======PAYRESULT_NETWORK_ERROR");
    			  break;
    			case 4://支付信息不完整
    				System.out.println("======PAYRESULT_PRODUCTIONINFOR_INCOMPLETE");
    			  break;
    			case 5://初始化成功
    				System.out.println("======PAYRESULT_INIT_SUCCESS");
    			  break;
    			  
    			case 6://初始化失败
    				System.out.println("======PAYRESULT_INIT_FAIL");
    			  break;
    			case 7://正在支付
    				System.out.println("======PAYRESULT_NOW_PAYING");
    				// Clears the pending-payment state, then re-posts the last payment's Param as
    				// message 10, which starts recharge again.
    				AnySDKIAP.getInstance().resetPayState();//重置支付状态后重新发起充值
    				
    				// Replays payParam through the normal message 10 path, so the payment is
    				// rebuilt from the current mRoleInfo.
    				Message mMessage = Message.obtain();
    				mMessage.what = 10;
    				mMessage.obj = payParam;
    				Global.hongFenSanGuo.mHandler.sendMessage(mMessage);
    			  break;
    			  
    			case 8://充值成功
    				System.out.println("======PAYRESULT_RECHARGE_SUCCESS");
    			  break;  
				
				default:
					break;
				}
			}	                 	                                                                                                                                                                                   
            });
    }
    
    /**
     * Posts to mHandler so it can be called from any thread; the button that resets the payment
     * state drops the pending payment, while the other button leaves it pending.
     */
    public void showTipDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(HongFenSanGuo.this).setTitle("支付提示").setMessage("当前有一笔支付未完成，是否等待？").setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 重置支付状态
                        AnySDKIAP.getInstance().resetPayState();
                    }
                }).setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
            }
        });
    }
}
