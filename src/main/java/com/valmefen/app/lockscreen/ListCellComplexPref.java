/*
 * Wraps a list of pattern cells in one object so ComplexPreferences can store and read a whole
 * pattern under a single key.
 */
package com.valmefen.app.lockscreen;

import java.util.List;

public class ListCellComplexPref {

	 public List<LockPatternView.Cell> listFileInfo;

	 public List<LockPatternView.Cell> getListFileInfo() {
	  return listFileInfo;
	 }

	 public void setListFileInfo(List<LockPatternView.Cell> listFileInfo) {
	  this.listFileInfo = listFileInfo;
	 }
	}
