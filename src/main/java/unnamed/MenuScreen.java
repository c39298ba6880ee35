/*
 * Runs the front end of a game on a fixed 176 by 208 canvas. A staged startup shows two logos and
 * loads images and saved progress. Then a menu loop draws one of four shared panels, and a numeric
 * screen id picks the handler that reads that panel's action. Key presses are latched by
 * onKeyDown, folded into a bitmask once per redraw, passed to the current panel, then cleared
 * before dispatch. Picking a rider and level hands mode, level, rider and task list to board and
 * raises gameStarted. When startGame later runs with the ride screen id still set, the results are
 * scored into the shared CareerStore and a countdown screen follows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends LoopCanvas {
	/**
	 * Number of levels. It sizes levelImages and the CareerStore, and it is the wrap-around bound
	 * for level and score paging.
	 */
	public static int levelCount = 5;
	/**
	 * lastTime is the tick time of the last accepted redraw. frameTicks sums elapsed ticks for the
	 * startup logo delays. loadStage is the startup step, and values of 7 or more mean the menu
	 * loop is running.
	 */
	private int lastTime, frameTicks, loadStage;
	private boolean needsRedraw;
	public DefaultGameScreen board;
	private boolean introShown, keyUp, keyDown, keyLeft, keyRight, keyBack, keyAccept;
	/**
	 * mode is 0, 1 or 2 as picked on the main menu; only mode 0 records career progress. screenId
	 * selects the handler in dispatchScreen.
	 */
	private int mode, screenId, levelIndex, selectedRider;
	/**
	 * One row of task ids per level, indexed by levelIndex. finishLevel and the task lists walk a
	 * row by position, so board's solved-task flags must follow the same order.
	 */
	private int[][] taskTable = new int[][] { { 8,10,1,6,5,7 }, { 20,2,11,1,6,5,7 }, { 14,13,3,1,6,5,7 }, { 12,21,4,1,6,5,7 }, { 9,18,17,1,6,5,7 }, { 1 } };
	private Image[] levelImages = new Image[levelCount];
	private Image selectBackImage, playersImage, logo1Image, menuArrowsImage, mainMenuBoardsImage, logoImage, menuHeaderImage, menuFooterImage, mainMenuSelectionImage, mainImage;
	public boolean gameStarted, cheatEnabled;
	private DialogPanel currentScreen;
	private ChoicePanel riderScreen;
	private WheelMenu mainMenuScreen;
	private TextMenu optionsScreen;
	private WrappedTextPanel dialogScreen;
	private CareerStore progressStore;
	private int canvasWidth, canvasHeight;
	private Font font;
	/**
	 * countdown counts frames on the results screen before input is honored. levelResult is 0 for
	 * no new unlock, 1 for the next level unlocked and 2 for all levels unlocked.
	 */
	private int scoresLevel, countdown, resetChoice, levelResult;

	public final synchronized void commandAction(Command cmd, Displayable d) {
	}

	/**
	 * Sets up the canvas before the first frame. Heavy loading is deferred to the renderFrame
	 * stages so that the first logo can appear quickly.
	 */
	public final void initialize(Object context) throws Exception {
		try {
			// If the property is absent, getAppProperty returns null and equals throws, so the
			// catch below leaves the cheat off.
			String cheat = midlet.getAppProperty("SUMEA-Cheat");
			if (cheat.equals("true") || cheat.equals("TRUE")) {
				cheatEnabled = true;
			}
		} catch (Exception exception) {
			cheatEnabled = false;
		}
		canvasWidth = 176;
		canvasHeight = 208;
		introShown = false;
		loadStage = 0;
		// The store holds levelCount levels and 7 riders. Each rider is reset without saving so
		// that every slot starts from a defined state before the saved careers load in later
		// stages.
		progressStore = new CareerStore(levelCount, 7, this);
		for (int i = 0; i < 7; ++i) {
			progressStore.resetRider(i, false);
		}
		try {
			// Only the first logo and the main menu image are loaded here. If the logo is null,
			// stage 0 still clears the screen but draws no image.
			loadImages(0);
		}catch (Exception exception) {
			exception.printStackTrace();
			logoImage = null;
		}
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	/**
	 * Called when control comes back to this canvas. Zeroing lastTime restarts the redraw timer.
	 * Screen id 4 is only set by handleLevelIntro, so results are shown only after a ride was
	 * started from the menu.
	 */
	public final void startGame() {
		super.startGame();
		lastTime = 0;
		gameStarted = false;
		if (screenId == 4) {
			showResults();
			// Screen 5 runs updateCountdown, which holds off input for the countdown set in
			// showResults.
			switchScreen(5, 3, true);
		}
	}

	/**
	 * Only sets needsRedraw. Drawing and all menu logic happen in renderFrame, so a frame counts
	 * only when at least 100 time units have passed since the last one. Example: with lastTime
	 * 1000, time 1050 is skipped, while time 1120 redraws and becomes the new lastTime.
	 */
	public final synchronized void onTick(int elapsed, int time) {
		frameTicks += elapsed;
		needsRedraw = false;
		// redraw at most every 100 ms
		int delta = time - lastTime;
		if (delta < 100) {
			return;
		}
		lastTime = time;
		needsRedraw = true;
	}

	/**
	 * Returns without drawing unless onTick flagged this frame. Each startup stage runs in exactly
	 * one flagged frame and then advances loadStage, so loading is spread over several frames.
	 */
	public final synchronized void renderFrame(Graphics g) {
		if (!needsRedraw) {
			return;
		}
		g.setFont(font);
		if (loadStage == 0) {
			if (!introShown) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				if (logoImage != null) {
					g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2, 3);
				}
				introShown = true;
				// Stage 1 loads the second logo. Stage 2 then waits until over 3000 accumulated
				// ticks have passed since frameTicks was cleared in stage 1.
				++loadStage;
			}
			return;
		} else if (loadStage == 1) {
			frameTicks = 0;
			loadImages(1);
			++loadStage;
			return;
		} else if (loadStage == 2) {
			if (frameTicks > 3000) {
				logoImage = null;
				// The first logo is released before the second one is drawn, so both images are
				// not kept at once.
				System.gc();
				logoImage = null;
				System.gc();
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(logo1Image, canvasWidth / 2, canvasHeight / 2, 3);
				++loadStage;
				frameTicks = 0;
			}
			return;
			} else if (loadStage == 3) {
				for (int i = 0; i < 3; ++i) {
					// Careers 0 to 2 load while the second logo is on screen. The remaining riders
					// load in stage 5.
					progressStore.loadCareer(i);
				}
				++loadStage;
				return;
			} else if (loadStage == 4) {
				// The second logo stays up for another 3000 ticks, counted from the reset in stage
				// 2.
				if (frameTicks > 3000) {
					g.setClip(0, 0, canvasWidth, canvasHeight);
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					g.setColor(255, 255, 255);
					// Anchor 17 is HCENTER plus TOP, so the string is centered horizontally with
					// its top at mid-height.
					g.drawString("\u8bfb\u53d6...", canvasWidth / 2, canvasHeight / 2, 17);
					++loadStage;
					logo1Image = null;
					System.gc();
					logo1Image = null;
					System.gc();
				}
				return;
				} else if (loadStage == 5) {
					loadImages(2);
					loadImages(3);
					progressStore.loadHighScores();

					for (int i = 3; i < 7; ++i) {
						progressStore.loadCareer(i);
					}

					++loadStage;
					return;
				} else if (loadStage == 6) {
					// The panels are built only now because they need the menu images from stages
					// 2 and 3. showMainMenu must come after this, since switchScreen expects the
					// panel fields to be set.
					mainMenuScreen = new WheelMenu(mainImage, mainMenuBoardsImage, mainMenuSelectionImage, selectBackImage);
					mainMenuScreen.setTitle("");
					optionsScreen = new TextMenu(menuHeaderImage, menuFooterImage, menuArrowsImage, selectBackImage, levelImages[0]);
					riderScreen = new ChoicePanel(menuHeaderImage, menuFooterImage, menuArrowsImage, selectBackImage, playersImage, GameStrings.characterNames, progressStore);
					dialogScreen = new WrappedTextPanel(menuHeaderImage, menuFooterImage, menuArrowsImage, selectBackImage, levelImages[0], font);
					showMainMenu();
					++loadStage;
					return;
				} else {
					// Latched keys are folded into a bitmask: left 1, right 2, up 4, down 8,
					// accept 16, back 32. Right plus up gives 6.
					int buttons = 0;
					if (keyLeft) {
						buttons |= 1;
					}

					if (keyRight) {
						buttons |= 2;
					}

					if (keyUp) {
						buttons |= 4;
					}

					if (keyDown) {
						buttons |= 8;
					}

					if (keyBack) {
						buttons |= 32;
					}

					if (keyAccept) {
						buttons |= 16;
					}

					currentScreen.handleKeys(buttons);
					currentScreen.update();
					currentScreen.paint(g);
					// Clearing the keys before dispatch means each press is seen by exactly one
					// frame, even when the handler switches panels.
					clearKeys();
					dispatchScreen();
				}
	}

	/**
	 * The panel codes are 0 for the wheel menu, 1 for the rider panel, 2 for the text menu and 3
	 * for the text panel. Any other code keeps the previous panel. The reset flag calls resetSlide
	 * on the chosen panel, and screen 14 skips it so that score paging stays in place.
	 */
	public final void switchScreen(int screen, int panel, boolean reset) {
		screenId = screen;
		if (panel == 0) {
			currentScreen = mainMenuScreen;
		} else if (panel == 2) {
			currentScreen = optionsScreen;
		} else if (panel == 1) {
			currentScreen = riderScreen;
		} else if (panel == 3) {
			currentScreen = dialogScreen;
		}
		if (reset) {
			currentScreen.resetSlide();
		}
	}

	/**
	 * Screens 4, 8 and 15 and any unknown id have no handler, so the loop only paints the panel
	 * for them. Screen 4 stays that way while a ride is prepared, until startGame picks it up.
	 */
	private void dispatchScreen() {
		switch (screenId) {
		case 0:
			handleMainMenu();
			return;
		case 1:
			handleRiderSelect();
			return;
		case 2:
			handleLevelPick();
			return;
		case 3:
			handleLevelIntro();
			return;
		case 4:
		case 8:
		case 15:
		default:
			return;
		case 5:
			updateCountdown();
			return;
		case 6:
			handleOptions();
			return;
		case 7:
			handleAbout();
			return;
		case 9:
			handleExitConfirm();
			return;
		case 10:
			handleHelpMenu();
			return;
		case 11:
			handleHelpText();
			return;
		case 12:
			handleResetConfirm();
			return;
		case 13:
			handleReset();
			return;
		case 14:
			handleScores();
			return;
		case 16:
			handleLevelResult();
			return;
		case 17:
			handleBonus();
			return;
		case 18:
			handleWelcome();
			return;
		}
	}

	private void showMainMenu() {
		mainMenuScreen.setButtonLabels(false, false);
		switchScreen(0, 0, true);
	}
	private void handleMainMenu() {
		// In every handler, action -2 acts as accept and -3 as back. Screens that page use
		// -4 to step back and -5 to step forward. Other values leave the screen unchanged.
		int result = currentScreen.action;
		if (result != -2) {
			return;
		} else {
			// The wheel menu's index decides the action. Indexes 0 to 2 start a mode, 3 opens
			// help, 4 opens the scores from the first level, 5 opens options and 6 asks about
			// exiting.
			result = mainMenuScreen.getCurrentIndex();
			if (result == 1) {
				startMode(1);
				return;
			} else if (result == 2) {
				startMode(2);
				return;
			} else if (result == 0) {
				startMode(0);
				return;
			} else if (result == 5) {
				showOptions();
				return;
			} else if (result == 4) {
				scoresLevel= 0;
				showScores(scoresLevel, true);
				return;
			} else if (result == 3) {
				showHowToPlay();
				return;
			} else if (result == 6) {
				confirmExit();
				return;
			}}
	}

	private void showHowToPlay() {
		optionsScreen.setTitle("\u5982\u4f55\u6e38\u620f");
		optionsScreen.setItems(GameStrings.helpTopics);
		optionsScreen.badgeFlags = 0;
		optionsScreen.setButtonLabels(true, true);
		optionsScreen.cursorImage = levelImages[0];
		dialogScreen.icon = levelImages[0];
		switchScreen(10, 2, true);
	}
	private void handleHelpMenu() {
		int result = currentScreen.action;
		if (result == -2) {
			// selectedItem indexes helpTopics and helpTexts in parallel, so the two arrays must be
			// the same length.
			result = optionsScreen.selectedItem;
			showText(GameStrings.helpTopics[result], GameStrings.helpTexts[result]);
			return;
		} else if (result == -3) {
			showMainMenu();
			return;
		}}

	private void showText(String title, String text) {
		dialogScreen.setTitle(title);
		dialogScreen.setText(text);
		dialogScreen.badgeFlags = 0;
		dialogScreen.setButtonLabels(true, true);
		switchScreen(11, 3, true);
	}
	private void handleHelpText() {
		int result = currentScreen.action;
		if (result == -2) {
			showHowToPlay();
			return;
		} else if (result == -3) {
			showHowToPlay();
			return;
		}}

	/**
	 * Builds the best-score text for one level from three stats (0 score, 1 combo, 2 balloons).
	 * Each stat comes with the index of the rider who set it, which is used to pick a character
	 * name. The "$" and "&" sequences are markup read by the text panel. When openScreen is false,
	 * only the content is refreshed while paging.
	 */
	private void showScores(int level, boolean openScreen) {
		if (openScreen) {
			dialogScreen.badgeFlags = 3;
			dialogScreen.setTitle("\u6700\u9ad8\u5206");
			switchScreen(14, 3, false);
		}

		int bestScore = progressStore.getStat(level, 0);
		int bestCombo = progressStore.getStat(level, 1);
		int bestBalloons = progressStore.getStat(level, 2);
		String scoreHolder = GameStrings.characterNames[progressStore.getStatExtra(level, 0)];
		String comboHolder = GameStrings.characterNames[progressStore.getStatExtra(level, 1)];
		String balloonHolder = GameStrings.characterNames[progressStore.getStatExtra(level, 2)];
		String text = "&3" + GameStrings.locationNames[level] + "$ $";
		text = text + "\u6700\u9ad8\u5206:$&2" + bestScore + "$(" + scoreHolder + ")$ $";
		text = text + "\u6700\u597d\u8fde\u51fb:$&2" + bestCombo + "$(" + comboHolder + ")$ $";
		text = text + "\u6c14\u7403\u7206\u7834:$&2" + bestBalloons + "$(" + balloonHolder + ")";
		dialogScreen.setButtonLabels(true, true);
		dialogScreen.setText(text);
		dialogScreen.icon = levelImages[level];
		dialogScreen.locked = false;
	}

	private void handleScores() {
		int result = currentScreen.action;
		// Accept and back return to the main menu. The -4 and -5 actions page through levels with
		// the wrap below.
		if (result == -2 || result == -3) {
			showMainMenu();
		}
		if (result == -5) {
			++scoresLevel;
			// Paging wraps, so scoresLevel always stays between 0 and levelCount - 1.
			if (scoresLevel >= levelCount) {
				scoresLevel = 0;
			}
			showScores(scoresLevel, false);
		}
		if (result == -4) {
			--scoresLevel;
			if (scoresLevel < 0) {
				scoresLevel = levelCount - 1;
			}
			showScores(scoresLevel, false);
		}
	}

	private void confirmExit() {
		optionsScreen.setTitle("\u771f\u7684\u8981\u9000\u51fa\u561b?");
		optionsScreen.setItems(GameStrings.yesNoOptions);
		optionsScreen.setButtonLabels(true, true);
		optionsScreen.cursorImage = levelImages[0];
		switchScreen(9, 2, true);
	}
	private void handleExitConfirm() {
		int result = currentScreen.action;
		if (result == -2) {
			result = optionsScreen.selectedItem;
			// Item 1 of the yes/no list exits the application, and any other item returns to the
			// main menu.
			if (result == 1) {
				midlet.requestExit();
				return;
			}
			showMainMenu();
			return;
		} else if (result == -3) {
			showMainMenu();
		}}

	private void showOptions() {
		optionsScreen.setTitle("\u9009\u9879");
		optionsScreen.setItems(GameStrings.systemMenuItems);
		optionsScreen.badgeFlags = 0;
		optionsScreen.setButtonLabels(true, true);
		optionsScreen.cursorImage = levelImages[0];
		dialogScreen.badgeFlags = 0;
		dialogScreen.icon = levelImages[0];
		dialogScreen.locked = false;
		switchScreen(6, 2, true);
	}
	private void handleOptions() {
		int result = currentScreen.action;
		if (result == -2) {
			result = optionsScreen.selectedItem;
			// Item 0 opens the per-rider reset list and item 1 opens the about text. Other items
			// do nothing.
			if (result == 0) {
				showResetOptions();
				return;
			} else if (result == 1) {
				midlet.getAppProperty("MIDlet-Version");
				showAbout("\u5173\u4e8e", "\u5e94\u7528\u540d\u79f0\uff1a$\u793a\u4f8b-\u70ed\u8840\u72c2\u98d9$$\u7248\u672c\uff1a$V1.0$$\u8fd0\u884c\u5546\uff1a$\u793a\u4f8b$$\u7248\u6743\uff1a$\u793a\u4f8b\u7f51\u7edc$\u4fe1\u606f\u6709\u9650\u516c\u53f8$$\u5ba2\u670d\u4fe1\u606f\uff1a$\u7535\u8bdd\uff1a$800-555-0100$$\u90ae\u7bb1\uff1a$support@mail.example");
				return;
			}
		} else if (result == -3) {
			showMainMenu();
			return;
		}}

	private void showAbout(String title, String text) {
		dialogScreen.setTitle(title);
		dialogScreen.setText(text);
		dialogScreen.setButtonLabels(true, true);
		dialogScreen.icon = levelImages[0];
		dialogScreen.locked = false;
		switchScreen(7, 3, true);
	}
	private void handleAbout() {
		int result = currentScreen.action;
		if (result == -2) {
			showOptions();
			return;
		} else if (result == -3) {
			showOptions();
			return;
		}}

	/**
	 * Records the chosen mode and opens rider selection. Back from level selection calls this
	 * again with the current mode.
	 */
	private void startMode(int newMode) {
		riderScreen.badgeFlags = 0;
		riderScreen.setButtonLabels(true, true);
		mode = newMode;
		riderScreen.setFocused(true);
		riderScreen.setTitle("\u4eba\u7269\u9009\u62e9");
		switchScreen(1, 1, true);
	}
	private void handleRiderSelect() {
		int result = currentScreen.action;
		if (result == -2) {
			selectedRider = riderScreen.selectedRow;
			// Every new rider choice starts browsing at the first level.
			levelIndex = 0;
			dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
			showLevelInfo(levelIndex);
			switchScreen(2, 3, true);
			return;
		} else if (result == -3) {
			showMainMenu();
			return;
		}}

	private void showLevelInfo(int level) {
		dialogScreen.icon = levelImages[level];
		dialogScreen.badgeFlags = 3;
		dialogScreen.setButtonLabels(true, true);
		// A level is locked when the rider's grade is below its index, unless the cheat is on.
		// Example: with grade 2, levels 0 to 2 are open and levels 3 and 4 are locked.
		boolean locked = progressStore.gradeFor(selectedRider) < level;
		if (cheatEnabled) {
			locked = false;
		}
		// Mode 0 shows a locked level's flag count against the threshold from the store. The other
		// modes show a fixed message built with the rider's name.
		if (mode == 0) {
			dialogScreen.locked = locked;
			String name = GameStrings.locationNames[level];
			String text;
			if (locked) {
				int flagCount = progressStore.countFlags(selectedRider);
				int required = progressStore.threshold(level);
				text = name + "$ $&2" + flagCount + "\u8131\u79bb " + required + "\u76ee\u6807\u5b8c\u6210";
			} else {
				text = name + " $ $" + GameStrings.storyTexts[levelIndex];
			}

			dialogScreen.setText(text);
		} else {
			if (locked) {
				dialogScreen.setText(GameStrings.locationNames[level] + "$ $" + "\u89e3\u9501\u5173\u5361 " + GameStrings.characterNames[selectedRider] + "\u804c\u4e1a\u6a21\u5f0f.");
			} else {
				dialogScreen.setText(GameStrings.locationNames[level] + "$ $" + GameStrings.storyTexts[level]);
			}

			dialogScreen.locked = locked;
		}}

	private void handleLevelPick() {
		int result = currentScreen.action;
		if (result == -4) {
			--levelIndex;
			if (levelIndex < 0) {
				levelIndex = levelCount - 1;
			}
			showLevelInfo(levelIndex);
			return;
		} else if (result == -5) {
			++levelIndex;
			if (levelIndex > levelCount - 1) {
				levelIndex = 0;
			}
			showLevelInfo(levelIndex);
			return;
		} else if (result == -2) {
			// Accept repeats the unlock test from showLevelInfo, so a locked level keeps the
			// picker open and ignores accept.
			boolean unlocked = progressStore.gradeFor(selectedRider) >= levelIndex;
			if (cheatEnabled) {
				unlocked = true;
			}

			if (unlocked) {
				showTaskInfo();
				switchScreen(3, 3, true);
			}
		} else if (result == -3) {
			startMode(mode);
			return;
		}}

	private void showTaskInfo() {
		dialogScreen.setTitle("\u5173\u5361\u4efb\u52a1");
		dialogScreen.badgeFlags = 0;
		dialogScreen.setButtonLabels(true, true);
		// Modes 1 and 2 show fixed rule texts. Mode 0 lists the level's pending tasks first, then
		// the completed ones.
		if (mode == 1) {
			dialogScreen.setText("\u4f60\u5c06\u67093\u5206\u949f\u6765\u7ec4\u5408$\u4f60\u80fd\u505a\u7684\u6700\u597d\u7684\u82b1\u6837$\u52a8\u4f5c\u3002");
		} else if (mode == 2) {
			dialogScreen.setText("\u6536\u96c6\u6c14\u7403\u7528\u6765\u7d2f\u52a0\u4f60$\u5728\u82b1\u6837\u52a8\u4f5c\u4e2d\u7684\u5f97\u5206$ $\u7eff\u8272\u6c14\u7403 = 0.5\u500d$ $\u9ec4\u8272\u6c14\u7403 = 1.0\u500d$ $\u7ea2\u8272\u6c14\u7403 = 2.0\u500d");
		} else {
			dialogScreen.setText(describeLevel(true));
		}

		dialogScreen.locked = false;
	}
	private void handleLevelIntro() {
		int result = currentScreen.action;
		if (result == -2) {
			// Setting screen 4 without switching panels leaves no handler running while the ride
			// is set up. startGame later uses this id to show the results.
			screenId = 4;
			startRide();
			return;
		} else if (result == -3) {
			dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
			showLevelInfo(levelIndex);
			switchScreen(2, 3, true);
			return;
		}}

	private void startRide() {
		board.setModeAndLevel(mode, levelIndex);
		board.setLevelImages(levelImages);
		board.setRider(playersImage, progressStore.getProgressRow(selectedRider), selectedRider);
		// The board gets the task row of the chosen level, so its solved flags follow the order of
		// taskTable.
		board.setTasks(taskTable[levelIndex], progressStore);
		// Raised here and cleared in startGame.
		gameStarted = true;
	}

	/**
	 * Fills the results panel from board and keeps new bests. Mode 2 records the weighted balloon
	 * total as stat 2, and the other modes record the raw score as stat 0. The combo score is stat
	 * 1 in both branches. The high scores are saved once, and only if a stat improved.
	 */
	private void showResults() {
		dialogScreen.setButtonLabels(true, true);
		if (mode == 2) {
			int[] balloons = board.getBalloonCounts();
			int red = balloons[0];
			int yellow = balloons[1];
			int green = balloons[2];
			int score = board.getScore();
			dialogScreen.setTitle("\u8bb0\u5206\u677f");
			String text = "\u5f97\u5206:$&2" + score;
			text = text + "$ $" + green + "\u7eff\u7403 (0.5x)";
			text = text + "$ $" + yellow + "\u9ec4\u7403 (1x)";
			text = text + "$ $" + red + "\u7ea2\u7403 (2x)";
			text = text + "$ $\u603b\u5206\u6570:$&2";
			// green counts half, yellow once, red twice
			int total = score * (green + 2 * yellow + 4 * red) / 2;
			text = text + "" + total;
			dialogScreen.setText(text);
			int comboScore = board.getComboScore();
			boolean changed = false;
			if (total > progressStore.getStat(levelIndex, 2)) {
				progressStore.setStat(levelIndex, 2, total, selectedRider);
				changed = true;
			}
			if (comboScore > progressStore.getStat(levelIndex, 1)) {
				progressStore.setStat(levelIndex, 1, comboScore, selectedRider);
				changed = true;
			}
			if (changed) {
				progressStore.saveHighScores();
			}
		} else {
			dialogScreen.setTitle("\u8bb0\u5206\u677f");
			int score = board.getScore();
			int comboScore = board.getComboScore();
			String text = "\u5f97\u5206:$&2" + score;
			text = text + "$ $\u7279\u6280\u843d\u5730\u6b21\u6570:$&2" + board.getLandedTricks() + " \u7279\u6280";
			text = text + "$ $\u6700\u9ad8\u8fde\u51fb\u6570:$&2" + board.getBestCombo() + " \u7279\u6280";
			text = text + "$ $\u8fde\u51fb\u5206\u6570:$&2" + comboScore;
			dialogScreen.setText(text);
			boolean changed = false;
			if (score > progressStore.getStat(levelIndex, 0)) {
				progressStore.setStat(levelIndex, 0, score, selectedRider);
				changed = true;
			}
			if (comboScore > progressStore.getStat(levelIndex, 1)) {
				progressStore.setStat(levelIndex, 1, comboScore, selectedRider);
				changed = true;
			}
			if (changed) {
				progressStore.saveHighScores();
			}
		}
		// Twenty dispatched frames pass before updateCountdown accepts input.
		countdown = 20;
	}

	/**
	 * Runs once per dispatched frame on screen 5. On the 20th frame the count reaches 0 and, in
	 * mode 0, finishLevel records progress exactly once. From the next frame on, accept or back
	 * leads to the level result in mode 0, or straight back to level selection in the other modes.
	 */
	private void updateCountdown() {
		--countdown;
		if (countdown == 0) {
			if (mode == 0) {
				finishLevel();
				return;
			}
		} else if (countdown < 0) {
			int result = currentScreen.action;
			if (result == -2 || result == -3) {
				if (mode == 0) {
					showLevelResult();
					return;
				}
				dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
				showLevelInfo(levelIndex);
				switchScreen(2, 3, true);
				return;
			}
		}
	}

	private void showResetOptions() {
		optionsScreen.setTitle("\u91cd\u65b0\u8bbe\u7f6e\u9009\u624b");
		// The last entry of characterChoices means every rider, as handleReset checks.
		optionsScreen.setItemsWithColumns(GameStrings.characterChoices, true);
		switchScreen(12, 2, true);
	}
	private void handleResetConfirm() {
		// The labels are set on every frame of this screen, because showResetOptions does not set
		// them.
		optionsScreen.setButtonLabels(true, true);
		int result = currentScreen.action;
		if (result == -2) {
			// The chosen rider is kept until the yes/no answer arrives on screen 13.
			resetChoice = optionsScreen.selectedItem;
			optionsScreen.setTitle("\u786e\u5b9a\u5417\uff1f");
			optionsScreen.setItems(GameStrings.confirmOptions);
			switchScreen(13, 2, true);
			return;
		} else if (result == -3) {
			showOptions();
			return;
		}}

	private void handleReset() {
		int result = currentScreen.action;
		// Only accept leaves this screen, and item 1 is the confirming answer. Either answer
		// returns to options.
		if (result == -2) {
			result = optionsScreen.selectedItem;
			boolean confirmed = result == 1;
			if (confirmed) {
				// the last choice resets every character
				if (resetChoice == GameStrings.characterChoices.length - 1) {
					for (int i = 0; i < 7; ++i) {
						progressStore.resetRider(i, true);
					}
				} else {
					progressStore.resetRider(resetChoice, true);
				}
			}
			showOptions();
			return;
		}}

	/**
	 * Turns board's per-slot solved flags into task ids, stores them for the rider and level, and
	 * saves the career. It then compares the grade before and after to set levelResult. Example:
	 * for level 1 with flags {0,1,0,1,0,0,0}, the stored ids are {2,1}.
	 */
	private void finishLevel() {
		int[] solvedFlags = board.getSolvedTasks();
		int taskCount = taskTable[levelIndex].length;
		int solvedCount = 0;

		for (int i = 0; i < taskCount; ++i) {
			if (solvedFlags[i] != 0) {
				++solvedCount;
			}
		}

		int previousGrade = progressStore.gradeFor(selectedRider);
		// With no task solved, nothing is stored or saved, so the grade cannot change and
		// levelResult stays 0.
		if (solvedCount > 0) {
			int[] solvedTasks = new int[solvedCount];
			int ix = 0;

			for (int i = 0; i < taskCount; ++i) {
				int taskId = taskTable[levelIndex][i];
				if (solvedFlags[i] != 0) {
					solvedTasks[ix++] = taskId;
				}
			}

			progressStore.setFlags(selectedRider, levelIndex, solvedTasks);
			progressStore.saveCareer(selectedRider);
		}

		levelResult = 0;
		if (progressStore.gradeFor(selectedRider) > previousGrade) {
			levelResult = 1;
		}

	}

	private void showLevelResult() {
		dialogScreen.setButtonLabels(true, true);
		dialogScreen.setTitle("\u5173\u5361\u4efb\u52a1");
		String text = describeLevel(false);
		String message;
		if (levelResult > 0) {
			// Reaching grade levelCount means the last level was cleared and levelResult becomes
			// 2. Otherwise levelIndex moves to the newly opened level, and showBonusScore relies
			// on that step.
			if (progressStore.gradeFor(selectedRider) == levelCount) {
				message = text + "$&3\u89e3\u9501\u6240\u6709\u5173\u5361\uff01";
				levelResult = 2;
			} else {
				++levelIndex;
				message = text + "$&3\u89e3\u9501\u4e0b\u4e00\u5173\u5361\uff01";
			}
		} else {
			message = text + "$&3\u65e0\u672a\u89e3\u9501\u5173\u5361";
		}

		dialogScreen.setText(message);
		switchScreen(16, 3, true);
	}

	/**
	 * When pendingFirst is true, unfinished tasks come first, as on the level intro. When false,
	 * finished tasks lead, as after a ride.
	 */
	private String describeLevel(boolean pendingFirst) {
		String text = GameStrings.locationNames[levelIndex];
		text = pendingFirst ? text + "$ $" + pendingTasks() + "$" + completedTasks() : text + "$ $" + completedTasks() + "$" + pendingTasks();
		return text;
	}

	/**
	 * Lists the rider's finished tasks for the current level using describeTaskLong from the
	 * superclass, or a fixed line when there are none. pendingTasks is its mirror image.
	 */
	private String completedTasks() {
		String text = "&2\u5df2\u5b8c\u6210\u7684\u4efb\u52a1:$$";
		int count = 0;

		for (int i = 0; i < taskTable[levelIndex].length; ++i) {
			int task = taskTable[levelIndex][i];
			boolean done = progressStore.hasFlag(selectedRider, levelIndex, task);
			if (done) {
				text = text + super.describeTaskLong(task, levelIndex) + "$";
				++count;
			}
		}

		if (count == 0) {
			text = text + "\u6ca1\u6709!$";
		}
		return text;
	}

	private String pendingTasks() {
		String text = "&2\u672a\u5b8c\u6210\u7684\u4efb\u52a1:$$";
		int count = 0;

		for (int i = 0; i < taskTable[levelIndex].length; ++i) {
			int task = taskTable[levelIndex][i];
			boolean done = progressStore.hasFlag(selectedRider, levelIndex, task);
			if (!done) {
				text = text + super.describeTaskLong(task, levelIndex) + "$";
				++count;
			}
		}

		if (count == 0) {
			text = text + "\u6ca1\u6709!$";
		}
		return text;
	}

	private void handleLevelResult() {
		int result = currentScreen.action;
		if (result == -2 || result == -3) {
			// A result of 1 opens the rider panel in bonus mode (screen 17), 2 shows the final
			// congratulation, and 0 returns to level selection.
			if (levelResult == 1) {
				showBonusScore();
				switchScreen(17, 1, true);
				return;
			} else if (levelResult == 2) {
				showWelcome();
				return;
			} else {
				dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
				showLevelInfo(levelIndex);
				switchScreen(2, 3, true);
				return;
			}}
	}

	private void showWelcome() {
		// Only one button label is enabled here. handleWelcome accepts both accept and back.
		dialogScreen.setButtonLabels(false, true);
		dialogScreen.setText("\u795d\u8d3a\u4f60\uff01$\u4f60\u5df2\u7ecf\u638c\u63e1\u4e86\u6ed1\u6c34\uff0c$\u6280\u672f\u5df2\u7ecf\u8fbe\u5230\u4e86\u9876\u7ea7$\u804c\u4e1a\u6c34\u54c1\uff01\u73b0\u5728\u53ef\u4ee5$\u5c1d\u8bd5\u7740\u5728\u5feb\u901f\u6e38\u620f\u6a21$\u5f0f\u548c\u9ad8\u7ea7\u6311\u6218\u6a21\u5f0f\u4e2d$\u6253\u7834\u81ea\u5df1\u7684\u6700\u9ad8\u5206\uff01");
		dialogScreen.badgeFlags = 0;
		switchScreen(18, 3, true);
	}

	private void handleWelcome() {
		int result = currentScreen.action;
		if (result == -2 || result == -3) {
			// Takes the rider panel out of focus and editing, as handleBonus does, so rider
			// selection starts clean.
			riderScreen.setFocused(false);
			riderScreen.setEditing(false, 0);
			dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
			showLevelInfo(levelIndex);
			switchScreen(2, 3, true);
			return;
		}
	}

	/**
	 * Only reached with levelResult 1, after levelIndex was moved forward, so levelIndex - 1 is
	 * the level just finished. The bonus starts at 1 and gains 1 for each of the three superclass
	 * thresholds the score meets, giving 1 to 4. The cheat replaces it with a fixed large value.
	 */
	private void showBonusScore() {
		riderScreen.setTitle("\u589e\u52a0\u5206\u6570");
		riderScreen.setFocused(false);
		int score = board.getScore();
		int firstThreshold = bonusLevel6[levelIndex - 1];
		int secondThreshold = bonusLevel5[levelIndex - 1];
		int thirdThreshold = bonusLevel7[levelIndex - 1];
		int bonus = 1;
		if (score >= firstThreshold) {
			++bonus;
		}

		if (score >= secondThreshold) {
			++bonus;
		}

		if (score >= thirdThreshold) {
			++bonus;
		}

		if (cheatEnabled) {
			bonus = 666;
		}

		riderScreen.setEditing(true, bonus);
	}
	private void handleBonus() {
		int result = currentScreen.action;
		if (result == -2 || result == -3) {
			// The rider's career is saved after the bonus panel is left with accept or back.
			progressStore.saveCareer(selectedRider);
			riderScreen.setFocused(false);
			riderScreen.setEditing(false, 0);
			dialogScreen.setTitle("\u5173\u5361\u9009\u62e9");
			showLevelInfo(levelIndex);
			switchScreen(2, 3, true);
			return;
		}}

	/**
	 * Keys are only latched here and read on the next flagged frame. Repeated presses before that
	 * collapse into one. The raw codes -6 and -7 are checked before game actions and map to accept
	 * and back.
	 */
	public final void onKeyDown(int keyCode, int action) {
		if (keyCode == -6) {
			keyAccept = true;
			return;
		} else if (keyCode == -7) {
			keyBack = true;
			return;
		} else if (action == Canvas.UP) {
			keyUp = true;
			return;
		} else if (action == Canvas.DOWN) {
			keyDown = true;
			return;
		} else if (action == Canvas.LEFT) {
			keyLeft = true;
			return;
		} else if (action == Canvas.RIGHT) {
			keyRight = true;
			return;
		}}

	public final void clearKeys() {
		keyBack = false;
		keyAccept = false;
		keyUp = false;
		keyDown = false;
		keyLeft = false;
		keyRight = false;
	}

	public final void showNotify() {
		super.showNotify();
	}

	public final void resumeGame() {
		super.resumeGame();
	}

	public final void stopGame() {
		super.stopGame();
	}

	/**
	 * Loads one group of images per stage. The null checks skip any image that is already loaded,
	 * so a stage can be called again. A failed load is printed and leaves that image and the rest
	 * of the group null.
	 */
	private synchronized void loadImages(int stage) {
		try {
			if (stage == 0) {
				logoImage = Image.createImage("/logo0.png");
				mainImage = Image.createImage("/main.png");
			} else if (stage == 1) {
				if (logo1Image == null) {
					logo1Image = Image.createImage("/logo1.png");
				}
			} else if (stage == 2) {
				if (playersImage == null) {
					playersImage = Image.createImage("/players.png");
				}
				if (levelImages[0] == null) {
					levelImages[0] = Image.createImage("/laketahoe.png");
				}
				if (levelImages[1] == null) {
					levelImages[1] = Image.createImage("/thedelta.png");
				}
				if (levelImages[2] == null) {
					levelImages[2] = Image.createImage("/hongkong.png");
				}
				if (levelImages[3] == null) {
					levelImages[3] = Image.createImage("/lakepowell.png");
				}
				if (levelImages[4] == null) {
					levelImages[4] = Image.createImage("/louisiana.png");
				}
			} else if (stage == 3) {
				if (selectBackImage == null) {
					selectBackImage = Image.createImage("/selectback.png");
				}
				if (menuArrowsImage == null) {
					menuArrowsImage = Image.createImage("/menuarrows.png");
				}
				if (mainMenuSelectionImage == null) {
					mainMenuSelectionImage = Image.createImage("/mainmenuselection.png");
				}
				if (mainMenuBoardsImage == null) {
					mainMenuBoardsImage = Image.createImage("/mainmenuboards.png");
				}
				if (menuHeaderImage == null) {
					menuHeaderImage = Image.createImage("/menuheader.png");
				}
				if (menuFooterImage == null) {
					menuFooterImage = Image.createImage("/menufooter.png");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
