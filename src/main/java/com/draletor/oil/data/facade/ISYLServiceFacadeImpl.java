/*
 * Calls the back end through a Retrofit SYLService and blocks the calling thread. Each method
 * first sleeps for NETWORK_DELAY milliseconds, then runs its call synchronously. It returns the
 * response body when the HTTP exchange succeeded and null when it did not, while transport
 * failures surface as IOException. Login also writes the credentials and token into the App's user
 * facade, and company info goes through an ACache so later calls skip the network.
 */
package com.draletor.oil.data.facade;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;

import com.draletor.oil.App;
import com.draletor.oil.data.remote.SYLService;
import com.draletor.oil.data.remote.pojo.CashFlow;
import com.draletor.oil.data.remote.pojo.ChangePwd;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.data.remote.pojo.ConfirmTask;
import com.draletor.oil.data.remote.pojo.Login;
import com.draletor.oil.data.remote.pojo.PendingTaskCount;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.data.remote.pojo.TaskPrice;
import com.draletor.oil.define.KeyDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.util.ACache;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ISYLServiceFacadeImpl implements ISYLServiceFacade {
    /**
     * Pause in milliseconds before every request. A screen that loads uncached company info, the
     * survey and the pending count waits at least 750 ms before any network time.
     */
    public static final int NETWORK_DELAY = 250;

    /**
     * A separate client created at construction; App drops this facade when the base URL changes,
     * so a new one gets built.
     */
    private final SYLService mSYLService;
    /**
     * Only getCompanyInfo reads or writes this cache.
     */
    private ACache mCache;
    /**
     * Kept so login can reach App through App.get and store credentials.
     */
    private Context mCtx;

    public ISYLServiceFacadeImpl(@NonNull final Context context) {
        mSYLService = SYLService.Factory.create(context);
        mCache = ACache.get(context);
        mCtx = context;
    }

    @Override
    public Login login(@NonNull final String name, @NonNull final String password) throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching the exception cleared; the method still
            // goes on to send the request.
            Thread.currentThread().interrupt();
        }

        Call<Login> call = mSYLService.login(name, password);
        // Blocks until the response arrives; connection failures propagate to the caller as
        // IOException.
        Response<Login> response = call.execute();

        // isSuccess reflects only the HTTP status, so an application-level error still arrives
        // here as a body with its own error code.
        if (response.isSuccess()) {
            // Credentials and token are stored only when the error code matches CODE_SUCCESS. A
            // rejected login returns the body and leaves the user facade untouched.
            if (ResponseDefine.CODE_SUCCESS.equals(response.body().getErrcode())) {
                App.get(mCtx).getUserFacade().setAccountName(name);
                App.get(mCtx).getUserFacade().setEncryptedPassword(password);
                String token = response.body().getResult().getAccessToken();
                // Storing a non-empty token is what makes isLoggedIn return true.
                App.get(mCtx).getUserFacade().storeToken(token);
            }

            // Returned for both success and error codes, so callers must inspect the error code.
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public CompanyInfo getCompanyInfo() throws IOException, NetworkOnMainThreadException {
        // A cached CompanyInfo skips both the delay and the network. Null or an object of another
        // class falls through to a fresh request.
        Object info = mCache.getAsObject(KeyDefine.CACHE_COMPANY_INFO);
        if (null == info || !(info instanceof CompanyInfo)) {
            try {
                Thread.sleep(NETWORK_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            Call<CompanyInfo> call = mSYLService.getCompanyInfo();
            Response<CompanyInfo> response = call.execute();

            if (response.isSuccess()) {
                // success case; cache only error-free results
                if (Long.valueOf(0).equals(response.body().getErrcode())) {
                    // Only a body whose error code equals Long 0 is cached, so error responses are
                    // fetched again on the next call.
                    mCache.put(KeyDefine.CACHE_COMPANY_INFO, response.body());
                }
                return response.body();
            } else {
                // error case
                return null;
            }
        }
        // The instanceof test above guarantees this cast succeeds.
        return (CompanyInfo)info;
    }

    @Override
    public Survey getCompanyOilSurvey() throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<Survey> call = mSYLService.getCompanyOilSurvey();
        Response<Survey> response = call.execute();

        // This method and those below return the body without checking its error code and do no
        // caching.
        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public Record getSendOilRecord(@NonNull final String timestamp) throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // The timestamp string is forwarded unchanged, with no parsing here.
        Call<Record> call = mSYLService.getSendOilRecord(timestamp);
        Response<Record> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public PendingTaskCount getPendingTaskCount() throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<PendingTaskCount> call = mSYLService.getPendingTaskCount();
        Response<PendingTaskCount> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public Record getPendingTask() throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<Record> call = mSYLService.getPendingTask();
        Response<Record> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public CashFlow getCashFlow(@NonNull final String timestamp) throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<CashFlow> call = mSYLService.getCashFlow(timestamp);
        Response<CashFlow> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public ChangePwd changePwd(@NonNull final String oldPwd, @NonNull final String pwd) throws IOException{
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<ChangePwd> call = mSYLService.changePwd(oldPwd, pwd);
        Response<ChangePwd> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public ConfirmTask confirmSendOilTask(@NonNull final String taskID,
                                          @NonNull final String waterPct, @NonNull final String acidPct,
                                          @NonNull final String inWeight,@NonNull final String outWeight) throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // The five values are forwarded as strings in the order received, with no numeric parsing
        // or range check, so formatting is up to the caller.
        Call<ConfirmTask> call = mSYLService.confirmSendOilTask(taskID, waterPct, acidPct, inWeight, outWeight);
        Response<ConfirmTask> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }

    @Override
    public TaskPrice countTaskPrice(@NonNull final String taskID,
                                    @NonNull final String waterPct, @NonNull final String acidPct,
                                    @NonNull final String inWeight,@NonNull final String outWeight) throws IOException {
        try {
            Thread.sleep(NETWORK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Call<TaskPrice> call = mSYLService.countTaskPrice(taskID, waterPct, acidPct, inWeight, outWeight);
        // Takes the same five values in the same order as confirmSendOilTask.
        Response<TaskPrice> response = call.execute();

        if (response.isSuccess()) {
            // success case
            return response.body();
        } else {
            // error case
            return null;
        }
    }
}
