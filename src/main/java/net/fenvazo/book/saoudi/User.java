package net.fenvazo.book.saoudi;

/**
 * The app's user as the server knows it.
 */
public class User {
	public int userId;
	public String password;
	public String email;

	public User(int userId, String password, String email) {
		this.userId = userId;
		this.password = password;
		this.email = email;
	}
}
