/*
 * Routes commands to the device through one of two paths: a remote CommandTransfer from the
 * SoSDKService system service, or LocalCommandTransfer when that is unavailable. bindService must
 * run first, because it decides isSupport from the service's API version and the installed driver
 * package. Every call then asks getCommandTransfer which path to take. Remote results are copied
 * into a d_2, and non-zero execute ids are turned into SDKException codes. A RemoteException
 * during translation instead becomes a d_2 carrying the other-error code.
 */
package com.evretec.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;

import java.io.IOException;

/**
 * 命令下发
 */

public class Transfer {
    private static Transfer instance = null;
    /**
     * transType is forwarded unchanged to either path; translate inspects only
     * TRANS_TYPE_SEND_READ_NOT_LOGIN, which bypasses its update check.
     */
    public static final int TRANS_TYPE_SEND_READ = 0;// 既发送又读取
    public static final int TRANS_TYPE_ONLY_SEND = 1;// 仅发送
    public static final int TRANS_TYPE_ONLY_READ = 2;// 仅读取
    public static final int TRANS_TYPE_SEND_READ_NOT_LOGIN = 3;// 发送命令(不判断登录状态)

    private final String TAG = "Transfer";
    private SoSDKManager sdkManager = null;
    private Context mContext = null;
    private boolean isSupport = false;
    private static final String SERVICE_NAME="SoSDKService";

    /* 命令执行结果 */
    private final int EXECUTE_ID_SUCCESS = 0;
    /**
     * These are the ids the remote service reports in TransferResult; -8, -9, -10 and any unlisted
     * value have no case in the switches and map to COMMUNICATE_ERROR_OTHER.
     */
    private final int EXECUTE_ID_CMD_ERROR = -1;// 命令不匹配
    private final int EXECUTE_ID_LRC_ERROR = -2;// lrc校验错误
    private final int EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR = -4;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR = -5;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT = -6;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR = -7;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_OTHER_ERROR = -8;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOST_DATA = -9;
    private final int EXECUTE_ID_COMMUNICATE_ERROR_LOGIN_FAIL = -10;

    private Transfer(){

    }

    /**
     * Created once under a lock on the class; later calls return the same object without locking.
     */
    public static Transfer getInstance(){
        if(instance == null){
            synchronized(Transfer.class) {
                if (instance == null) {
                    instance = new Transfer();
                }
            }
        }
        return instance;
    }

    /**
     * Only the comparison loop ever sets isSupport to true. A null context, a missing service, or
     * a version string without exactly three parts leave it as it was (false until a bind sets
     * it). A driver versionCode of 5 or 6 forces it to false.
     */
    public void bindService(Context context) {
        mContext = context;
        if (mContext != null) {
            try {
            	sdkManager = (SoSDKManager)mContext.getSystemService(SERVICE_NAME);
                if (sdkManager != null) {
                    String sdkVersion = sdkManager.getSoSDKApiVersion();
                    int[] sdkVersionInt = new int[]{0, 9, 5};
                    String[] sdkVersions = sdkVersion.split("\\.");
                    if (sdkVersions.length == sdkVersionInt.length) {
                    	int packageCode = getVersionCode(mContext, "com.evretec.smartposcommanddriver");
                        Log.d(TAG, "versionCode =" + packageCode);
                        if(packageCode == 5 || packageCode == 6) {
							isSupport = false;
						}else {
							isSupport = false;
							// Compares the parts left to right and stops at the first difference.
							// "0.10.0" passes at the second part since 10 > 9, and "0.9.4" fails
							// there. "0.9.5" matches every part, so the loop ends without a
							// difference and isSupport stays false.
							for (int i = 0; i < sdkVersions.length; i++) {
								// A non-numeric part throws NumberFormatException, which is caught
								// below; isSupport stays false because it was reset just before
								// the loop.
								int version = Integer.valueOf(sdkVersions[i]);
								int thisVersion = sdkVersionInt[i];
								if (version > thisVersion) {
									isSupport = true;
									break;
								} else if (version == thisVersion) {
									continue;
								} else {
									isSupport = false;
									break;
								}
							}
							Log.d(TAG, "isSupport com.evretec.smartposcommanddriver:" + isSupport);
						}
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * @param context 上下文
     * @param packageName 包名
     * @return 当前应用的版本号(versionCode)
     */
    public int getVersionCode(Context context, String packageName) {
        
        PackageManager manager = context.getPackageManager();
        //创建一个版本代码
        int code = -1;
        // Returns -1 when the package is not installed.
        try {
            //根据包名得到包信息
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            //得到版本号
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    
    
    public synchronized d_2 translate(byte[] cmd, byte[] data, int transType ,
                                              int cutOuFlag)
            throws SDKException {
        d_2 result = null;
        // While TerminalManager reports an update in progress, every type except
        // TRANS_TYPE_SEND_READ_NOT_LOGIN gets a d_2 with respCode "72" and neither transport is
        // used.
        if (TerminalManager.getInstance().isOnUpdateK21() && transType != TRANS_TYPE_SEND_READ_NOT_LOGIN) {
            // 升级暂停该服务
             result = new d_2().setRespCode("72");
        }else {
			// getCommandTransfer asks the service again on each call; a null result sends the
			// request to the local path.
			if (getCommandTransfer() != null) {
				try {
					TransferResult Value = getCommandTransfer().translate(cmd, data, transType, cutOuFlag);
					// Any non-zero execute id is thrown as an SDKException. For example, -6
					// becomes COMMUNICATE_ERROR_TIMEOUT[0], and -9 falls to the default
					// COMMUNICATE_ERROR_OTHER[0].
					if (EXECUTE_ID_SUCCESS != Value.getExecuteId()) {
						String executeIdErr = SDKException.COMMUNICATE_ERROR_OTHER[0];
						switch (Value.getExecuteId()) {
						case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
							executeIdErr = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
							break;
						case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
							executeIdErr = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
							break;
						case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
							executeIdErr = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
							break;
						case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
							executeIdErr = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
							break;
						case EXECUTE_ID_LRC_ERROR:
							executeIdErr = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
							break;
						case EXECUTE_ID_CMD_ERROR:
							executeIdErr = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
							break;
						default:
							break;
						}
						throw new SDKException(executeIdErr);
					}
					result = new d_2();
					result.setExecuteId(Value.getExecuteId());
					result.setParams(Value.getParams());
					result.setRespCmd(Value.getRespCmd());
					result.setRespCode(Value.getRespCode());
				} catch (RemoteException e) {
					e.printStackTrace();
					result = new d_2().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
				}
			} else {
				// Exceptions from the local path reach the caller as thrown.
				result = LocalCommandTransfer.getInstance().translate(cmd, data, transType, cutOuFlag);
			}
		}
        return result;
    }

    /**
     * Each of these forwarders uses the remote service when present and otherwise
     * LocalCommandTransfer. A RemoteException is only printed, and the caller is not told.
     */
    public void setCustomBaudrateModel() {
        if (getCommandTransfer() == null) {
            LocalCommandTransfer.getInstance().setCustomBaudrateModel();
        } else {
            try {
                getCommandTransfer().setCustomBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNormalBaudrateModel() {
        if (getCommandTransfer() == null) {
            LocalCommandTransfer.getInstance().setNormalBaudrateModel();
        } else {
            try {
                getCommandTransfer().setNormalBaudrateModel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public void connect(int ipMode) {
        if (getCommandTransfer() == null) {
            LocalCommandTransfer.getInstance().connect(ipMode);
        } else {
            try {
                getCommandTransfer().connectK21(ipMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Local IOExceptions are printed and swallowed too, so write reports nothing back to its
     * caller.
     */
    public void write(byte[] data) {
        if (getCommandTransfer() == null) {
            try {
                LocalCommandTransfer.getInstance().write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                getCommandTransfer().write(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null means the local path should be used: either isSupport is false or fetching the service
     * threw RemoteException.
     */
    private CommandTransfer getCommandTransfer() {
        if (isSupport) {
            try {
                return sdkManager.getK21CommandService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same execute-id mapping as translate, but has no update-in-progress check and no
     * transType, so these commands are sent even during an update.
     */
    public synchronized d_2 translateForEcho(byte[] cmd, byte[] data, int cutOuFlag) throws SDKException {
        d_2 result = null;
        if (getCommandTransfer() == null) {
            result = LocalCommandTransfer.getInstance().translateForEcho(cmd, data, cutOuFlag);
        } else {
            try {
                TransferResult Value = getCommandTransfer().translateForEcho(cmd, data, cutOuFlag);
                if (EXECUTE_ID_SUCCESS != Value.getExecuteId()) {
                    String executeIdErr = SDKException.COMMUNICATE_ERROR_OTHER[0];
                    switch (Value.getExecuteId()) {
                    case EXECUTE_ID_COMMUNICATE_ERROR_IO_ERROR:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_IO_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_TIMEOUT:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_TIMEOUT[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_STX_ERROR:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_STX_ERROR[0];
                        break;
                    case EXECUTE_ID_COMMUNICATE_ERROR_ETX_ERROR:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_ETX_ERROR[0];
                        break;
                    case EXECUTE_ID_LRC_ERROR:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_LRC_ERROR[0];
                        break;
                    case EXECUTE_ID_CMD_ERROR:
                        executeIdErr = SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0];
                        break;
                    default:
                        break;
                    }
                    throw new SDKException(executeIdErr);
                }
                result = new d_2();
                result.setExecuteId(Value.getExecuteId());
                result.setParams(Value.getParams());
                result.setRespCmd(Value.getRespCmd());
                result.setRespCode(Value.getRespCode());
            } catch (RemoteException e) {
                e.printStackTrace();
                result = new d_2().setRespCode(SDKException.COMMUNICATE_ERROR_OTHER[0]);
            }
        }
        return result;
    }

}
