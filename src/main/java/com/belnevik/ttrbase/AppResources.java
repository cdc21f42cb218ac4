package com.belnevik.ttrbase;

import ttr.app.R;

/**
 * The resources the base code uses, each field the R id of the resource it names.
 */
public class AppResources {
	public static class Sounds {
		public static final int champlose = R.raw.champlose;
		public static final int champwin = R.raw.champwin;
		public static final int credits = R.raw.credits;
		public static final int fe = R.raw.fe;
		public static final int pos1 = R.raw.pos1;
		public static final int pos2 = R.raw.pos2;
		public static final int pos3 = R.raw.pos3;
		public static final int unlockcar = R.raw.unlockcar;
		public static final int x01 = R.raw.x01;
		public static final int x02 = R.raw.x02;
		public static final int x03 = R.raw.x03;
		public static final int x04 = R.raw.x04;
	}

	public static class StringIds {
		public static final int kStringGfxInfoFail = R.string.gfx_info_fail;
		public static final int kStringGfxInfoPass = R.string.gfx_info_pass;
		public static final int kStringGfxInfoOK = R.string.gfx_info_ok;
		public static final int kStringGfxTestDialogue = R.string.gfx_test_dialogue;
		public static final int kStringGfxTestDlgYes = R.string.gfx_test_yes;
		public static final int kStringGfxTestDlgNo = R.string.gfx_test_no;
		public static final int kStringRewardCoins = R.string.reward_coins;
		public static final int kStringGfxInactivated = R.string.gfx_inactivated;
		public static final int kStringQuit = R.string.quit;
		public static final int kStringQuitYes = R.string.quit_yes;
		public static final int kStringQuitNo = R.string.quit_no;
	}

	public static class raw {
		public static final int movie16_9 = R.raw.movie16_9;
	}

	public static class layout {
		public static final int sting = R.layout.sting;
	}

	public static class id {
		public static final int surface = R.id.surface;
	}
}
