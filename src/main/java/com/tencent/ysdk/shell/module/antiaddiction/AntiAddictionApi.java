/*
 * A lazily loaded singleton that forwards anti-addiction calls to the module registered under the
 * name "antiAddiction". These calls cover login rule checks, play-time tracking, visitor state,
 * real-name registration, instruction reports and listeners. The implementation is looked up on
 * first use and cached for later calls. While no such module is available, each call does nothing
 * and returns a fallback value (false, or -1 for the duration). No call order is required, except
 * that antiAddictionInstruct only reaches the implementation once some other call has loaded it.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

public class AntiAddictionApi {

	public static final String LOG_TAG = "AntiAddiction";

	/**
	 * Volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly built instance.
	 */
	private static volatile AntiAddictionApi instance;

	/**
	 * Cached implementation. It stays null while the module is missing, so each forwarding call
	 * retries the lookup until it succeeds.
	 */
	private AntiAddictionInterface antiAddictionImpl = null;

	/**
	 * The first null check avoids locking on every call; the second, inside the lock, stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static AntiAddictionApi getInstance() {
		if (instance == null) {
			synchronized (AntiAddictionApi.class) {
				if (instance == null) {
					instance = new AntiAddictionApi();
				}
			}
		}
		return instance;
	}

	/**
	 * 防沉迷登录限制规则
	 *
	 * @param orientedListener 防沉迷回调
	 */
	public boolean checkAntiAddictionLoginRules(JSONObject authorization, JSONObject visitorAuthorization, LoginAntiAddictCallBack orientedListener, boolean isCheckRealName) {
		// Falls back to false when no implementation can be loaded, so callers cannot tell a rule
		// failure from a missing module.
		boolean ret = false;
		if (getOrLoadAntiAddictionInterface() != null) {
			ret = getOrLoadAntiAddictionInterface().checkAntiAddictionLoginRules(authorization, visitorAuthorization, orientedListener, isCheckRealName);
		} else {
			Logger.d(LOG_TAG, "checkAntiAddictionLoginRules bad");
		}
		return ret;
	}

	/**
	 * 当防沉迷注册窗口关闭后调用此方法
	 */
	public void onRegisterWindowClose() {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().onRegisterWindowClose();
		} else {
			Logger.d(LOG_TAG, "onRegisterWindowClose bad");
		}
	}

	/**
	 * 开始游戏计时
	 *
	 */
	public boolean setGameStart() {
		if (getOrLoadAntiAddictionInterface() != null) {
			return getOrLoadAntiAddictionInterface().setGameStart();
		} else {
			// Returns false both when the implementation rejects the start and when none is
			// loaded.
			return false;
		}
	}

	/**
	 * 游戏结束时调用此方法
	 */
	public boolean setGameEnd() {
		if (getOrLoadAntiAddictionInterface() != null) {
			return getOrLoadAntiAddictionInterface().setGameEnd();
		} else {
			return false;
		}
	}

	/**
	 * 游戏退到后台后调用
	 */
	public void setGameBackground() {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().setGameBackground();
		}
	}

	/**
	 * 游戏从后台切回后重置游戏开始计时
	 */
	public void resetGameStartFromBackground() {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().resetGameStartFromBackground();
		}
	}

	/**
	 * 汇报防沉迷指令的执行情况
	 *
	 * @param ret 在防沉迷回调中获取到的返回值
	 * @param execTime 执行时间
	 */
	public void reportExecuteInstruction(AntiAddictRet ret, long execTime) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().reportExecute(ret, execTime);
		}
	}

	/**
	 * 接收防沉迷结果
	 *
	 * @param listener 防沉迷回调
	 */
	public void setAntiAddictListener(AntiAddictListener listener) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().setAntiAddictionListener(listener);
		}
	}

	/**
	 * 接收防沉迷窗口结果
	 *
	 * @param listener 防沉迷执行窗体回调
	 */
	public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().setRegisterWindowClose(listener);
		}
	}

	/**
	 * 设置是否输出日志
	 *
	 * @param printLog 是否需要显示防沉迷接口的Log信息
	 */
	public void setLogEnable(boolean printLog) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().setLogEnable(printLog);
		}
	}

	/**
	 * 获取游客状态
	 *
	 * @return 游客状态时为 true 否则为 false
	 */
	public boolean isVisitorState() {
		if (getOrLoadAntiAddictionInterface() != null) {
			return getOrLoadAntiAddictionInterface().isVisitorState();
		}
		return false;
	}

	/**
	 * 设置游客状态
	 *
	 * @param visitorState 游客状态时为true 否则为false
	 */
	public void setVisitorState(boolean visitorState) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().setVisitorState(visitorState);
		}
	}

	/**
	 * 游客登录
	 */
	public void visitorLogin() {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().visitorLogin();
		}
	}

	/**
	 * 调用防沉迷实名注册接口
	 */
	public void registerRealName() {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().registerRealName();
		}
	}

	/**
	 * 查询用户是否为认证用户
	 *
	 * @param callback 认证回调
	 */
	public void queryCertification(QueryCertificationCallback callback) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().queryCertification(callback);
		}
	}

	/**
	 * 获取本次游戏已进行的时长
	 *
	 * @return 游戏时长
	 */
	public int getGameDuration() {
		if (getOrLoadAntiAddictionInterface() != null) {
			return getOrLoadAntiAddictionInterface().getGameDuration();
		}
		// -1 marks "no implementation loaded", distinct from any duration the implementation
		// reports.
		return -1;
	}

	/**
	 * 发送防沉迷log msg
	 *
	 * @param message log msg
	 */
	public void printLogInDebug(String message) {
		if (getOrLoadAntiAddictionInterface() != null) {
			getOrLoadAntiAddictionInterface().printLogInDebug(message);
		}
	}

	/**
	 * 下发防沉迷指令
	 *
	 * @param type      指令类型
	 * @param addictRet 防沉迷结果
	 */
	public void antiAddictionInstruct(int type, AntiAddictRet addictRet) {
		// Reads the cached field directly instead of calling getOrLoadAntiAddictionInterface, so
		// the instruction is dropped until another method has loaded the implementation.
		if (antiAddictionImpl != null) {
			antiAddictionImpl.antiAddictionInstruct(type, addictRet);
		}
	}

	/**
	 * 检查和加载防沉迷的接口
	 */
	private AntiAddictionInterface getOrLoadAntiAddictionInterface() {

		// Fast path once the module has been found; later calls skip the module manager lookup.
		if (antiAddictionImpl != null) {
			return antiAddictionImpl;
		}

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (moduleManager != null) {
			Module moduleImpl = moduleManager.getModuleByName("antiAddiction");
			// instanceof is false for null as well as for a module of another type, so either case
			// leaves the field null and the lookup is repeated next time.
			if (moduleImpl instanceof AntiAddictionInterface) {
				antiAddictionImpl = ((AntiAddictionInterface) moduleImpl);
			}
		}

		return antiAddictionImpl;
	}
}
