/*
 * Tests the XML user database and the JAAS login module on it. Each test gets a fresh temp file
 * holding alice, with role "user" and a full name, and bob, with neither. Since UserDatabase is a
 * singleton, any open instance is closed before it is reopened on the new file, and after each
 * test it is closed and the file deleted. JAAS logins go through SecurityExample.login, or through
 * initialize, login, commit and logout called in that order.
 */
package ucs.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.CredentialNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ucs.security.example.SecurityExample;

/** The XML user database and the JAAS LoginModule on it. */
public class SecurityLibraryTest {
	private File file;
	private UserDatabase db;

	@Before
	public void create() throws Exception {
		file = File.createTempFile("users", ".xml");
		// The database is a singleton: one that a login opened elsewhere is closed first.
		if (UserDatabase.instance() != null) {
			UserDatabase.instance().close();
		}
		db = UserDatabase.instance(file.getPath(), false);
		// create starts the new file before the users are added.
		db.create();
		db.addUser("alice", "secret".toCharArray(), new String[] { "user" }, "Alice");
		db.addUser("bob", "bob".toCharArray(), null, null);
	}

	@After
	public void close() throws Exception {
		db.close();
		file.delete();
	}

	/**
	 * Reads the file itself so the assertions see what was written, not what is held in memory.
	 */
	private String stored() throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void userDatabaseChangesArePersistedToTheFile() throws Exception {
		db.changePassword("alice", "secret".toCharArray(), "s3cret".toCharArray());
		db.addRole("alice", "manager", true);
		db.removeRole("alice", "user");
		db.removeUser("bob");
		String xml = stored();
		// Every change reaches the file: alice's roles attribute holds only "manager", bob is
		// gone, and reading the file again gives the same user and roles and the new password.
		assertTrue(xml.contains("roles=\"manager\""));
		assertFalse(xml.contains("bob"));
		db.open();
		List<String> names = new ArrayList<String>();
		for (User u : db.getUsers()) {
			names.add(u.getName() + ":" + String.join(",", u.getRoles()));
		}
		assertEquals(List.of("alice:manager"), names);
		assertTrue(db.verifyPassword(db.getPrincipal("alice"), "s3cret".toCharArray()));
	}

	@Test
	public void wrongOldPasswordOrDuplicateRoleIsRefused() throws Exception {
		try {
			db.changePassword("alice", "wrong".toCharArray(), "x".toCharArray());
			fail();
		} catch (IdentityException e) {
			assertEquals("Invalid user password", e.getMessage());
		}
		try {
			// "USER" is refused as a duplicate of "user", so role names are compared ignoring
			// case.
			db.addRole("alice", "USER", true);
			fail();
		} catch (IdentityException e) {
			assertEquals("User already added to this role", e.getMessage());
		}
	}

	@Test
	public void aUserWithoutRolesHasNone() throws Exception {
		// A user added with null roles has an empty role array, not null, and an empty role
		// collection.
		assertEquals(0, ((User) db.getPrincipal("bob")).getRoles().length);
		assertTrue(db.getRoles(db.getPrincipal("bob")).isEmpty());
	}

	@Test
	public void anUnreadableOrUnwritableDatabaseIsReported() throws Exception {
		// A path inside a directory that doesn't exist: open itself doesn't throw, but the first
		// read does, and after create the first write does. The temp file is reopened at the end
		// so the close after the test works on it.
		File missing = new File(new File(file.getParentFile(), "missing-" + file.getName()), "users.xml");
		db.open(missing.getPath());
		try {
			db.getUsers();
			fail();
		} catch (IdentityException e) {
			assertEquals("Could not open user database", e.getMessage());
		}
		db.create();
		try {
			db.addUser("carol", "carol".toCharArray(), null, null);
			fail();
		} catch (IdentityException e) {
			assertEquals("Could not write user database", e.getMessage());
		}
		db.open(file.getPath());
	}

	@Test
	public void jaasLoginGivesTheUserAndRolePrincipals() throws Exception {
		List<String> principals = new ArrayList<String>();
		// A login yields exactly two principals, a User and a Role, named alice and user.
		for (Principal p : SecurityExample.login(file.getPath(), "alice", "secret").getPrincipals()) {
			principals.add(p.getClass().getSimpleName() + ":" + p.getName());
		}
		assertTrue(principals.contains("User:alice"));
		assertTrue(principals.contains("Role:user"));
		assertEquals(2, principals.size());
	}

	@Test
	public void jaasLogoutRemovesTheUserAndItsRoles() throws Exception {
		Subject subject = new Subject();
		Login module = new Login();
		// The handler expects the name callback first and the password second; the options give
		// the database path.
		module.initialize(subject, new CallbackHandler() {
			public void handle(Callback[] callbacks) {
				((NameCallback) callbacks[0]).setName("alice");
				((PasswordCallback) callbacks[1]).setPassword("secret".toCharArray());
			}
		}, Map.of(), Map.of("userDatabase", file.getPath()));
		module.login();
		module.commit();
		// commit adds the user and its role, and logout removes both.
		assertEquals(2, subject.getPrincipals().size());
		module.logout();
		assertTrue(subject.getPrincipals().isEmpty());
	}

	/**
	 * The exception class must match exactly, so a subclass of the expected type counts as a
	 * failure.
	 */
	private void refused(String name, String password, Class<?> type, String message) {
		try {
			SecurityExample.login(file.getPath(), name, password);
			fail();
		} catch (LoginException e) {
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void jaasLoginRefusesWrongPasswordUnknownUserAndMissingCredentials() {
		// A wrong password gives FailedLoginException, an unknown name a plain LoginException, and
		// an empty name or password CredentialNotFoundException.
		refused("alice", "wrong", FailedLoginException.class, "Invalid password");
		refused("carol", "secret", LoginException.class, "Principal with this name not found");
		refused("", "secret", CredentialNotFoundException.class, "User name is required");
		refused("alice", "", CredentialNotFoundException.class, "Password is required");
	}
}
