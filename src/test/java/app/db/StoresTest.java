/*
 * Checks the local storage under Robolectric with a plain Application: the schema the database
 * helper creates, the user-session manager over its DAO, and the account info kept in the JSON
 * cache. Each test opens its own DaoMaster on one named database file, so rows written through one
 * session can be read through another.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.account.CallAccount;
import app.helper.DbOpenHelper;
import app.message.AccountInfo;
import app.message.UserSessionManager;
import com.bribeza.bean.HandShakingVO;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local stores: greenDAO tables, the user session and the JSON cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresTest {

    /**
     * Every call builds a new helper and DaoMaster on the same file, so callers get separate
     * sessions over one database.
     */
    private DaoMaster openMaster() {
        Context ctx = RuntimeEnvironment.getApplication();
        return new DaoMaster(new DbOpenHelper(ctx, "stores-test.db").getWritableDb());
    }

    @Test
    public void helperCreatesEveryTable() {
        DaoMaster master = openMaster();
        Set<String> tables = new HashSet<>();
        // Reads table names straight from sqlite_master through the raw Android database,
        // bypassing the DAOs.
        Cursor c = ((SQLiteDatabase) master.getDatabase().getRawDatabase())
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : new String[]{"MessageSessionTable", "PhoneCallRecentTable", "RecordSessionTable",
                "UserSessionTable", "SipSessionTable", "SipProfileInfoTable"}) {
            assertTrue(t, tables.contains(t));
        }
        // The helper must leave the database at the schema version that DaoMaster declares.
        assertEquals(DaoMaster.SCHEMA_VERSION, master.getSchemaVersion());
    }

    @Test
    public void loggedInFollowsTheStoredCallPin() {
        UserSessionManager users = new UserSessionManager(openMaster().newSession().getUserSessionDao());
        // Nothing has been saved on this database yet, so the manager must start out logged out.
        assertFalse(users.isLoggedIn());

        CallAccount account = new CallAccount();
        account.setCallPin("100200");
        account.setTeamId("team-1");
        users.saveUser(account);
        assertTrue(users.isLoggedIn());
        // A second session reads the row from the database, not from the first one's identity scope.
        UserSessionManager again = new UserSessionManager(openMaster().newSession().getUserSessionDao());
        assertEquals("team-1", again.getCurrentUser().getTeamId());

        users.clearUsers();
        // Clearing through the first manager removes the row the second manager reads, so the
        // second one also reports logged out.
        assertFalse(again.isLoggedIn());
    }

    @Test
    public void jsonCacheKeepsHandshakeAndMessageIds() {
        AccountInfo cache = new AccountInfo(new JsonCacheDbHelper(RuntimeEnvironment.getApplication()));
        HandShakingVO vo = cache.getHandShaking();
        vo.setRole("Owner");
        cache.saveHandShaking(vo);
        assertEquals("Owner", cache.getHandShaking().getRole());
        // isValid accepts a message id the first time and refuses the same id after that, so a
        // repeated message id is rejected.
        assertTrue(cache.isValid("m-1"));
        assertFalse(cache.isValid("m-1"));
        cache.clear();
        // After clear, the handshake falls back to its default role.
        assertEquals("User", cache.getHandShaking().getRole());
    }
}
