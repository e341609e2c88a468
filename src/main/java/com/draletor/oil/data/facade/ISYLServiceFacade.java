/*
 * Interface for the back-end operations the app performs, covering account login and password
 * change, company data, record and cash-flow queries by timestamp, and the pending-task workflow.
 * Implementations return the decoded response object and report transport failures with
 * IOException.
 */
package com.draletor.oil.data.facade;

import android.support.annotation.NonNull;

import com.draletor.oil.data.remote.pojo.CashFlow;
import com.draletor.oil.data.remote.pojo.ChangePwd;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.data.remote.pojo.ConfirmTask;
import com.draletor.oil.data.remote.pojo.Login;
import com.draletor.oil.data.remote.pojo.PendingTaskCount;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.data.remote.pojo.TaskPrice;

import java.io.IOException;

/**
 * Retrofit
 * 封装 SYLService 系列接口，方便调用
 * 请注意，这里面的网络请求是同步的，不要在主线程里使用，如需自己请求网络，建议使用{@link com.draletor.oil.data.remote.SYLService}。
 */
public interface ISYLServiceFacade {
    /**
     * In the shown implementation, a successful login also stores the account name, password and
     * access token in the user facade.
     */
    Login         login              (@NonNull final String name, @NonNull final String password) throws IOException;
    CompanyInfo   getCompanyInfo     ()                                                           throws IOException;
    Survey        getCompanyOilSurvey()                                                           throws IOException;
    Record        getSendOilRecord   (@NonNull final String timestamp)                            throws IOException;
    PendingTaskCount getPendingTaskCount()                                                        throws IOException;
    Record           getPendingTask()                                                             throws IOException;
    CashFlow         getCashFlow(@NonNull final String timestamp)                                 throws IOException;
    ChangePwd        changePwd(@NonNull final String oldPwd, @NonNull final String pwd)           throws IOException;
    /**
     * Both task methods take the same five strings, all as text and in the same order: the task
     * ID, the water and acid percentages, and the inbound and outbound weights.
     */
    ConfirmTask      confirmSendOilTask(@NonNull final String taskID,
                                        @NonNull final String waterPct, @NonNull final String acidPct,
                                        @NonNull final String inWeight,@NonNull final String outWeight) throws IOException;

    TaskPrice       countTaskPrice(@NonNull final String taskID,
                                   @NonNull final String waterPct, @NonNull final String acidPct,
                                   @NonNull final String inWeight,@NonNull final String outWeight) throws IOException;
}
