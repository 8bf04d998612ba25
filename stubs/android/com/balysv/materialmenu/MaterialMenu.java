// Stand-in for the material-menu library, which no registry here serves: the menu icon that the
// action bar shows and turns between the three bars and an X.
package com.balysv.materialmenu;

public interface MaterialMenu {
	void animateState(MaterialMenuDrawable.IconState state);
}
