/*
 * Checks how both ways of calling the company API behave when the server stops accepting the
 * stored token, and that company info is read from the local cache once loaded. Each expiry case
 * runs once through the service facade and once through an OilService from its Factory. The
 * server's token set and account password are changed between the calls to force re-login to
 * succeed or fail.
 */
package com.draletor.oil;

import com.draletor.oil.data.remote.OilService;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.util.ACache;
import com.draletor.oil.util.CommonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Expired login, through both services' interceptors, and the company info cache.
 */
public class ServiceTest extends AppTestCase {

    /**
     * Both calls fetch the oil survey. The second blocks until its Observable emits its single
     * value.
     */
    private List<Callable<Survey>> surveyCalls() {
        List<Callable<Survey>> calls = new ArrayList<>();
        calls.add(() -> app.getSYLServiceFacade().getCompanyOilSurvey());
        calls.add(() -> OilService.Factory.create(app).getCompanyOilSurvey().toBlocking().single());
        return calls;
    }

    @Test
    public void expiredLoginLogsInAgainAndReplays() throws Exception {
        signIn();
        for (Callable<Survey> survey : surveyCalls()) {
            String oldToken = app.getUserFacade().getToken();
            // Emptying the server's token set makes the stored token unknown while the stored
            // password still matches, so a silent re-login can succeed.
            server.tokens.clear();

            // Errcode 0 shows the request was replayed after logging in again. The new token must
            // differ from the old one and be one the server issued.
            assertEquals(0L, survey.call().getErrcode().longValue());
            assertNotEquals(oldToken, app.getUserFacade().getToken());
            assertTrue(server.tokens.contains(app.getUserFacade().getToken()));
        }
    }

    @Test
    public void refusedReLoginClearsThePasswordAndTells() throws Exception {
        List<Object> events = new ArrayList<>();
        EventDispatcher.getInstance().registerOnEventListener(events::add);
        for (Callable<Survey> survey : surveyCalls()) {
            // The server is reset on each pass, because the pass below changes its password.
            server.reset();
            signIn();
            // Loads company info first so the cache holds an entry that the refusal must clear.
            app.getSYLServiceFacade().getCompanyInfo();
            server.tokens.clear();
            // The server password no longer matches the stored one, so re-login is refused and the
            // expiry message reaches the caller.
            server.data.getAsJsonObject("account").addProperty("password", CommonUtils.md5("654321jYtie7u"));
            events.clear();

            assertEquals("登录已过期", survey.call().getErrmsg());
            assertNull(app.getUserFacade().getPassword());
            assertNull(app.getUserFacade().getEncryptedPassword());
            assertNull(ACache.get(app).getAsObject("cache_company_info"));
            assertEquals("nPwdResetReLogin", events.get(0));
        }
    }

    @Test
    public void companyInfoComesFromTheCacheAfterTheFirstLoad() throws Exception {
        signIn();
        app.getSYLServiceFacade().getCompanyInfo();
        // Renaming the company on the server after the first load shows that the second read never
        // reached the server.
        server.data.getAsJsonObject("company").addProperty("oilCompanyName", "新名称");

        assertEquals("示例收油站", app.getSYLServiceFacade().getCompanyInfo().getResult().getOilCompanyName());
    }
}
