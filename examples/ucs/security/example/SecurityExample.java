/*
 * Creates a user database at the path given as the first argument, or in a new temporary file. It
 * then adds, changes and removes users and roles through UserDatabase and prints each user's
 * roles. Finally it logs in through JAAS twice with login: once with the changed password,
 * printing the principals the subject gains, and once with a wrong password, printing the
 * LoginException's message. login builds its own Configuration and CallbackHandler in place, so no
 * JAAS configuration file is read.
 */
package ucs.security.example;

import java.io.File;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import ucs.security.User;
import ucs.security.UserDatabase;

/**
 * Example of the ucs.security library: a user database file is created and its users managed,
 * then the JAAS LoginModule ucs.security.Login logs a user in against it and refuses a wrong
 * password. Argument: the database file (a temporary file by default).
 */
public class SecurityExample {

	/** A JAAS login through ucs.security.Login on the database file; returns the subject. */
	public static Subject login(String database, final String name, final String password) throws LoginException {
		// The Configuration ignores the application name passed to it and always returns one
		// REQUIRED entry for ucs.security.Login, whose userDatabase option carries the database
		// path; the name "example" given to the LoginContext below is passed in but not used.
		Configuration config = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String application) {
				Map<String, String> options = new HashMap<String, String>();
				options.put("userDatabase", database);
				return new AppConfigurationEntry[] { new AppConfigurationEntry(ucs.security.Login.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		// Name and password callbacks are answered from the method arguments; any other kind of
		// callback is left unanswered.
		CallbackHandler handler = new CallbackHandler() {
			public void handle(Callback[] callbacks) {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(name);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(password.toCharArray());
					}
				}
			}
		};
		Subject subject = new Subject();
		// login() throws LoginException when the module refuses, so the subject is returned only
		// after a successful login, holding whatever principals the module added.
		new LoginContext("example", subject, handler, config).login();
		return subject;
	}

	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : File.createTempFile("users", ".xml").getPath();
		UserDatabase db = UserDatabase.instance(path, false);
		db.create();
		db.addUser("alice", "secret".toCharArray(), new String[] { "user" }, "Alice");
		db.addUser("bob", "bob".toCharArray(), null, "Bob");
		// alice's password becomes s3cret here, which the first login below relies on.
		db.changePassword("alice", "secret".toCharArray(), "s3cret".toCharArray());
		db.addRole("alice", "manager", true);
		db.removeRole("alice", "user");
		for (User user : db.getUsers()) {
			System.out.println("user " + user.getName() + " roles " + String.join(",", user.getRoles()));
		}
		// bob is removed after the listing, so he is printed among the users but is gone before
		// the logins run.
		db.removeUser("bob");
		System.out.println("database " + path);
		for (Principal p : login(path, "alice", "s3cret").getPrincipals()) {
			System.out.println(p.getClass().getSimpleName() + " " + p.getName());
		}
		// A wrong password is expected to end in a LoginException, whose message is printed
		// instead of ending the program.
		try {
			login(path, "alice", "wrong");
		} catch (LoginException e) {
			System.out.println("refused: " + e.getMessage());
		}
	}
}
