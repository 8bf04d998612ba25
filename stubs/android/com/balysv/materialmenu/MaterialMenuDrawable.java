// Stand-in for the material-menu library (see MaterialMenu): the icon's states that the app uses.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {
	public enum IconState {
		BURGER, X
	}
}
