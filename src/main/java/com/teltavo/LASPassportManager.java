/*
 * Exposes static entry points for passport account operations. Each one builds a PassportRequest
 * tagged with an AbstractCommand.Operation and the needed arguments, then runs it with the
 * caller's callback. Saving is the one path that goes through LASDataManager instead. The class
 * holds no state and cannot be instantiated.
 */
package com.teltavo;

import com.teltavo.callback.ConsumeCoinCallback;
import com.teltavo.callback.EarnCoinCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.LogOutCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.callback.SignUpCallback;

import unnamed.AbstractCommand;
import unnamed.PassportSaveFactory;
import unnamed.PassportRequest;

public final class LASPassportManager {

    private LASPassportManager(){

    }

    /**
     * 异步方式调用注册方法。
     */
    public static void signUpInBackground(final LASPassport passport, final SignUpCallback callback){
        // Only the passport object is passed; the fields the caller set on it form the sign-up
        // data.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.SIGN_UP,
                passport
        ).execute(callback);
    }

    public static void logInInBackground(final String key, final String password, final LogInCallback<LASPassport> callback){
        // Login takes a key and a password directly instead of a passport object, so no passport
        // instance is needed beforehand.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.LOGIN,
                key,
                password
        ).execute(callback);
    }

    /**
     * 异步方式更新passport
     * @param callback 回调扩展类
     */
    public static void getInfoInBackground(final LASPassport passport, final GetCallback<LASPassport> callback){
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.INFO,
                passport
        ).execute(callback);
    }

    /**
     * 异步方式获得用户与应用相关信息。
     * @param callback 回调扩展类
     */
    public static void getInfoWithAppInBackground(final LASPassport passport, final GetCallback<LASUser> callback){
        // The callback is typed for LASUser, although the request is parameterized with
        // LASPassport.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.APP_USER_INFO,
                passport
        ).execute(callback);
    }

    /**
     * 异步保存passport
     * @param passport 待update的passport
     * @param callback 回调扩展类
     */
    public static void saveInBackground(final LASPassport passport, final SaveCallback callback){
        savePassport(passport, callback);
    }

    /**
     * 不带回调的保存
     */
    public static void saveInBackground(final LASPassport passport){
        // Passes a null callback, so the caller gets no notice of the result or of an error.
        saveInBackground(passport, null);
    }

    /**
     * 通过LASDataManager保存passport
     * @param callback 更新网络结果回调
     */
    private static <T extends LASPassport> void savePassport(final T object,
                                                          final SaveCallback callback) {
        // Unlike the other calls, saving goes through LASDataManager.saveObjectGraph with a
        // PassportSaveFactory instead of a PassportRequest.
        LASDataManager.saveObjectGraph(
                object,
                callback,
                new PassportSaveFactory()
        );
    }

    /**
     * 异步方法完成coin获取
     * @param count 代币变化的值
     * @param callback 回调扩展类
     */
    public static void earnCoinInBackground(final LASPassport passport, int count, final EarnCoinCallback callback){
        // The count is passed to the request unchanged.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.EARN_COIN,
                passport,
                count
        ).execute(callback);
    }

    /**
     * 异步方法完成coin消费
     * @param count 代币变化的值
     * @param callback 回调扩展类
     */
    public static void consumeCoinInBackground(final LASPassport passport, int count, final ConsumeCoinCallback callback){
        // Has the same request shape as earnCoinInBackground; only the operation differs.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.CONSUME_COIN,
                passport,
                count
        ).execute(callback);
    }

    public static void logOutInBackground(final LASPassport passport, final LogOutCallback callback){
        // Only hands the passport to the request; this class does not itself touch the locally
        // stored current passport.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.LOGOUT,
                passport
        ).execute(callback);
    }

    public static void link(final String provider, final String key, final LASUser user, SaveCallback callback){
        // Passes a provider name, a key and an LASUser; unlike most calls here, no passport is
        // passed.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.LINK_USER,
                provider,
                key,
                user
        ).execute(callback);
    }

    public static void unlink(final LASUser user, SaveCallback callback){
        // Only the user is passed; no provider or key goes with it.
        new PassportRequest<LASPassport>(
                AbstractCommand.Operation.UNLINK_USER,
                user
        ).execute(callback);
    }

}
