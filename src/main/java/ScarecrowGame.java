/*
 * Runs a minigame of up to six scarecrow slots: three in a left column and three drawn mirrored in
 * a right column. They are hit by taps, by number keys, or by swipes across a row band, and they
 * sink away once their health reaches zero. onEnter loads images and per-slot animations, reads
 * tuning values from the level tables and spawns the first batch. Each frame, update advances a
 * phase timer and per-slot tick counters, and draw renders every slot by its state. Slot states
 * shared across these methods: 0 empty, 1 standing, 2 waiting to stand, 3 being hit, 4 sinking.
 * loadImages must run before any other method, because it creates the slot objects.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//허수아비 게임
class ScarecrowGame extends TouchPenEffect
{

	//첫 허수아비 등장시 타격 안내 펜을 표시하기 위해서
	static boolean pendingHint;
	//첫 등장인지 판별하기 위해서
	static boolean firstSpawn;
	//몇개의 더미를 부셨을때 도전과제를 달성할수 있는가를 보여주기 위해서
	static int finishedSlots;
	//타격의 행과 열에 대한 처리를 위해서
	Point2 lastPointer = new Point2();

	//현재 진행단계
	static int phase;
	//스테이지 1개당 제한시간
	static int phaseOneDelay;
	//전체 제한시간
	static int phaseTwoDelay;
	//허수아비갯수
	static int phaseOneSpawn;
	//새로 등장하는 허수아비의 체력
	static int spawnHealth;

	//허수아비 한개의 크기
	static final int LANE_WIDTH = 120;
	/**
	 * Slot i sits in column i/3 and row i%3, offset by LANE_WIDTH and ROW_HEIGHT; for example,
	 * slot 4 is at x +120, y +83.
	 */
	static final int ROW_HEIGHT = 83;
	static final int ROW_COUNT = 3;
	static final int BOB_RANGE = 5;

	//상태값
	static final int STATE_READY = 0;
	/**
	 * These values serve both as phase values and as slot states; the slot states 3 (hit) and 4
	 * (sinking) are written as bare numbers elsewhere.
	 */
	static final int STATE_ACTIVE = 1;
	static final int STATE_DONE = 2;
	//허수아비 슬롯 수
	static final int SLOT_COUNT = 6;
	//허수아비를 때렸을때 때리면서 효과타이머
	static final int HIT_DELAY = 30;
	//드래그 판정 구간의 높이
	static final int HIT_HEIGHT = 32;

	//왼쪽 판정 x 한계값
	static final int LEFT_LIMIT = 100;

	//결과 없음
	static final int NO_VALUE = 0;

	static final int STAGE_ONE = 0;
	static final int STAGE_TWO = 1;
	static final int STAGE_THREE = 2;
	static final int STAGE_FOUR = 3;

	static final int KIND_0 = 0;
	static final int KIND_1 = 1;
	static final int KIND_2 = 2;
	static final int KIND_3 = 3;
	static final int KIND_4 = 4;
	static final int KIND_5 = 5;

	//전체 허수아비의 체업합을 저장하기 위해서
	int totalHealth;
	/**
	 * Set to 0 by update once the health of all six slots sums to zero.
	 */
	int resultIndex;
	//허수아리가 모두 죽었는가를 판단하기 위해서
	boolean allDead;
	//재등장 횟수
	int restartCount;

	//허수아비 리소스
	Image imgScarecrow01;
	Image imgScarecrow02;
	Image imgScarecrow03;
	Image imgScarecrow05;
	Image imgScarecrow05Mirror;
	Image imgEffect01;
	Image imgEffect01Mirror;
	/**
	 * The mirror images load the same files as their plain counterparts; draw flips them with
	 * Sprite.TRANS_MIRROR.
	 */
	Image imgScarecrow01Mirror;
	Image imgScarecrow02Mirror;
	Image imgScarecrow03Mirror;
	Image imgScarecrow04;
	Image imgNumbers;

	//허수아비 데이터
	Slot[] slots = new Slot[6];
	//허수아비 수
	static int activeCount;


	//허수아비의 타격을 위한 정보들
	//각 허수아비들에 대한 상태값, 체력값, 타격값, 각종 타이머값 등이 포함
	class Slot {

		/**
		 * One of 0..4 as listed above; hit tests, update and draw all branch on it.
		 */
		int state;
		/**
		 * Set to spawnHealth on spawn and lowered by hits; 0 marks the slot as destroyed, and
		 * hitSlot then ignores it.
		 */
		int health;
		/**
		 * Fixed by slot index to the keypad digit that handleEvent maps to that slot (1, 4, 7
		 * left; 3, 6, 9 right).
		 */
		int kind;

		/**
		 * Counts updates while in state 2; at 10 the slot starts standing.
		 */
		int stateTicks;
		/**
		 * Counts updates while standing; every 6th update toggles flipped, which shifts the
		 * drawing and hit box by 5 px.
		 */
		int frameTicks;
		int flipped;
		/**
		 * Counts updates while in state 3; from 3 the broken piece is drawn, and at 9 the slot
		 * either sinks or stands again.
		 */
		int hideTicks;
		/**
		 * Counts updates while sinking; pieces move 5 px per tick, and at 7 the slot is freed.
		 */
		int sinkTicks;
		/**
		 * Played only when finished is true; slots 0..2 parse the plain stream, and slots 3..5
		 * parse the mirrored one.
		 */
		AnimationPlayer animation; //통보자도 가지고있다.
		/**
		 * Swipe tracking for handlePointer: 1 means the pointer entered the row band from above, 0
		 * from below, and 2 means reset.
		 */
		int lane;

		Slot(){}

	}

	/**
	 * Resets the static progress fields for every new instance; finished comes from
	 * CharacterStore.isBought(0) and makes any hit destroy a slot at once.
	 */
	ScarecrowGame() {
		
		phase = STATE_READY;
		finished = CharacterStore.isBought(0);
		this.pendingHint = false;
		this.firstSpawn = true;
		this.finishedSlots = 0; 
		penImage = null;
	}
	
	/**
	 * Frees resources, then adds the number of scarecrows destroyed in this session to the stored
	 * achievement total.
	 */
	void releaseImage() {
		releaseImages();
		if (finishedSlots > 0) {
    		int totaldummy = AchieveManager.getDummyCount();
    		AchieveManager.setDummyCount(totaldummy + finishedSlots);
    	}
	}

	/**
	 * Always returns 0; it also sets the inherited drop chances used by tryDropCookie.
	 */
	int loadImages() {
		imgScarecrow01 = Bytes.loadImage("Obstacle_scarecrow_01.png");
		imgScarecrow01Mirror = Bytes.loadImage("Obstacle_scarecrow_01.png");
		imgScarecrow02 = Bytes.loadImage("Obstacle_scarecrow_02.png");
		imgScarecrow02Mirror = Bytes.loadImage("Obstacle_scarecrow_02.png");
		imgScarecrow03 = Bytes.loadImage("Obstacle_scarecrow_03.png");
		imgScarecrow03Mirror = Bytes.loadImage("Obstacle_scarecrow_03.png");
		imgNumbers = Bytes.loadImage("Obstacle_number_W20.png");
		imgScarecrow04 = Bytes.loadImage("Obstacle_scarecrow_04.png");
		imgScarecrow05 = Bytes.loadImage("Obstacle_scarecrow_05.png");
		imgScarecrow05Mirror = Bytes.loadImage("Obstacle_scarecrow_05.png");
		imgEffect01 = Bytes.loadImage("Obstacle_scarecrow_ef_01.png");
		imgEffect01Mirror = Bytes.loadImage("Obstacle_scarecrow_ef_01.png");
		
		// Slots are created only here, so spawn, hitSlot and releaseImages depend on this having
		// run.
		for (int i = 0; i < 6; i++) {
			slots[i] = new Slot();
		}

		// The left column uses the plain animation stream.
		for (int i = 0; i < 3; i++) {
			slots[i].animation = new AnimationPlayer();
			slots[i].animation.setListener(GameCanvas.playClock);
			slots[i].animation.parseStream("ani_dummy_charic.txt");
		}

		for (int i = 3; i < 6; i++) {
			slots[i].animation = new AnimationPlayer();
			slots[i].animation.setListener(GameCanvas.playClock);
			slots[i].animation.parseStream("ani_dummy_charic_mirror.txt");
		}
		
		dropChance = 30;
		baseDropChance = 0;
		return 0;
	}


	/**
	 * The Slot objects survive this call, but their animations are set to null; a later loadImages
	 * builds new slots.
	 */
	void releaseImages() {
		imgScarecrow01 = null;
		imgScarecrow01Mirror = null;
		imgScarecrow02 = null;
		imgScarecrow02Mirror = null;
		imgScarecrow03 = null;
		imgScarecrow03Mirror = null;
		imgNumbers = null;
		imgScarecrow04 = null;
		imgScarecrow05 = null;
		imgScarecrow05Mirror = null;
		imgEffect01 = null;
		imgEffect01Mirror = null;

		for (int i = 0; i < 6; i++) {
			slots[i].animation = null;
		}
		penImage = null;
	}


	//다음 면을 보여주기전에 사전준비
	void onEnter(StageData stage) {
		loadImages();

		stage.ensureObstacles(new Rect3());

		//레벨별 허수아비 데이터 인덱스를 지정
		if (Config.tableSet == 0) {
			GameBoard.levelData = GameBoard.sceneTable0;
		} else if (Config.tableSet == 1) {
			GameBoard.levelData = GameBoard.sceneTable1;
		} else if (Config.tableSet == 2) {
			GameBoard.levelData = GameBoard.sceneTable2;
		} else if (Config.tableSet == 3) {
			GameBoard.levelData = GameBoard.sceneTable3;
		}

		int initialCount = 0;
		// All three branches set the same defaults; if row[0] is outside 0..2, only initialCount
		// is reset here.
		if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 0) {
			phaseOneDelay = 3000;
			phaseTwoDelay = 50000;
			initialCount = 0;
			phaseOneSpawn = 3;
			spawnHealth = 3;
		} else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 1) {
			phaseOneDelay = 3000;
			phaseTwoDelay = 50000;
			initialCount = 0;
			phaseOneSpawn = 3;
			spawnHealth = 3;
		} else if (GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()][0] == 2) {
			phaseOneDelay = 3000;
			phaseTwoDelay = 50000;
			initialCount = 0;
			phaseOneSpawn = 3;
			spawnHealth = 3;
		}
		// When row[1] is 1, row[0] selects an offset (0→7, 1→11, 2→9), and five consecutive
		// entries override the delays, initial count, spawn count and health. For example,
		// row[0]=1 reads row[11]..row[15]. A row[0] outside 0..2 throws here.
		int[] row = GameBoard.levelData[GameController.storage.getStage()][GameDataManager.getState()];
		if (row[1] == 1) {
			int off = new int[] {7, 11, 9}[row[0]];
			phaseOneDelay = row[off];
			phaseTwoDelay = row[off + 1];
			initialCount = row[off + 2];
			phaseOneSpawn = row[off + 3];
			spawnHealth = row[off + 4];
		}

		// The initial batch spawns with ready=true, so it stands immediately; lastTime starts the
		// first phase timer.
		phase = STATE_READY;
		activeCount = 0;
		spawn(initialCount, true);
		lastTime = currentTime();
	}

	//지정크기에 새로운 허수아비 등장시키고 래덤하게 위치와 종류를 지정
	int spawn(int count, boolean ready) {
		// The spawn count is capped by the free slots: with activeCount 4 and count 3, only 2
		// spawn. The method returns the slots still free.
		int toSpawn = MathUtil.min(6 - activeCount, count);

		int i = 0;
		while (i < toSpawn) {
			int idx;
			// Draws random indexes until one is empty (state 0); this relies on activeCount
			// matching the number of non-empty slots.
			do {
				idx = Bytes.randomInt(0, 5);
			} while (slots[idx].state != 0);

			slots[idx].health = spawnHealth;
			slots[idx].stateTicks = 0;
			slots[idx].frameTicks = 0;
			slots[idx].flipped = 0;
			
			switch (idx) {
			case 0:
				slots[idx].kind = 1;
				break;
			case 1:
				slots[idx].kind = 4;
				break;
			case 2:
				slots[idx].kind = 7;
				break;
			case 3:
				slots[idx].kind = 3;
				break;
			case 4:
				slots[idx].kind = 6;
				break;
			case 5:
				slots[idx].kind = 9;
				break;
			default:
				break;
			}

			// A non-ready spawn enters state 2 and stands only after update has ticked it 10
			// times.
			if (ready) {
				slots[idx].state = STATE_ACTIVE;
			} else {
				slots[idx].state = STATE_DONE;
			}

			if (firstSpawn) {
			}
			i++;
		}

		// The hint is armed on the first call with a nonzero count; the initial spawn of 0 leaves
		// firstSpawn set.
		if (firstSpawn == true && count != NO_VALUE) {
			this.pendingHint = true;
			this.firstSpawn = false;
		}

		activeCount += toSpawn;
		return 6 - activeCount;
	}

	//맞았을때 활성사라지는것들을 표시, 체력값, 죽으면 화면에서 안보이게 상태값을 만든다.
	void hitSlot(int slotIndex) {
		// Hits on waiting or sinking slots are dropped; empty slots are also dropped, because
		// their health is 0 from construction or from the kill.
		if (slots[slotIndex].state == 2 || slots[slotIndex].state == 4 || slots[slotIndex].health == 0) {
			return;
		}

		//타격이 있으면 상태값을 3으로 만들고
		//애니메이션을 시작한다.
		//이때 상태값을 그림의 처리절차에 영향을 준다.
		slots[slotIndex].state = 3;
		// Restarting hideTicks means a repeated hit during state 3 extends its 9-update window.
		slots[slotIndex].hideTicks = 0;
		slots[slotIndex].animation.start(true);
		// Any hit dismisses the first-hit pen.
		this.pendingHint = false;
		
		// With finished, one hit kills; otherwise each hit costs 1 health. The vibration of 300
		// fires only on a kill.
		if (finished) {
			slots[slotIndex].health = 0;
			GameCanvas.vibrateFor(HIT_DELAY*10);
		} else {
			slots[slotIndex].health--;

			if (slots[slotIndex].health <= 0) {
				GameCanvas.vibrateFor(HIT_DELAY*10);
			}
		}
	}

	//터치좌표에 따라서 이 함수를 통과하면서 어느 x, y값을 가지는 허수아비에 대한 타격이 결정되게 되며 상태값에 영향을 주는 함수들이다.
	int handlePress(Point2 tp) {
		// Converts to play-area coordinates by subtracting 50 from y, then limits input to a
		// 240x260 area. The column is chosen by x<120. For example, a touch at (60,150) becomes
		// (60,100), which falls in row band 85..175 and hits slot 1. The method returns 1 when a
		// slot index is found.
		Point2 p = new Point2();
		Rect r = new Rect(0, 0, 240, 260);
		
		p.x = tp.x - 0;
		p.y = tp.y - 50;
		
		if (!r.contains(p)) {
			return 0;
		}

		if (p.x < 120) {
			int slotIndex = findLeftHit(p);

			switch (slotIndex) {
			case -2:
				return NO_VALUE;
			case -1:
				return -1;
			case 0:
			case 1:
			case 2:
				hitSlot(slotIndex);
				return 1;
			default:
				return NO_VALUE;
			}
		}

		int slotIndex = findRightHit(p);

		switch (slotIndex) {
		case -2:
			return NO_VALUE;
		case -1:
			return -1;
		case 3:
		case 4:
		case 5:
			hitSlot(slotIndex);
			return 1;
		default:
			return NO_VALUE;
		}
	}


	//각 허수아비들의 y값이 어느 구간에 있는가를 검사해서
	//그 허수아비에 대한 타격값을 리턴을 하여 허수아비인덱스를 정해서 상태값을 변경하게된다.
	int findLeftHit(Point2 p) {

		// Only the y band decides the match; the bounds are exclusive, so y exactly 85 or 175
		// matches nothing. Slots in state 0 or 2 never match, and -2 means no match.
		for (int i = 0; i < 3; ++i) {
			Point2 local = new Point2(p.x, p.y);

			switch (slots[i].state) {
			case 1:
			case 3:
				int flipCorrect = 0;

				if (slots[i].flipped > 0) {
					flipCorrect = -5;
				}

				local.moveBy(-(i / 3 * 120 + flipCorrect), -(i % 3 * 83 + 3));

				if ((i == 0 && p.y > 0 && p.y < 85) || (i == 1 && p.y > 85 && p.y < 175) || (i == 2 && p.y > 175 && p.y < 250)) {
					return i;
				}
				break;

			case 2:
				local.moveBy(-(i / 3 * 120 - 40), -(i % 3 * 83 + 13));
				break;

			case 4:
				local.moveBy(-(i / 3 * 120), -(i % 3 * 83 + 3));

				if ((i == 0 && p.y > 0 && p.y < 85) || (i == 1 && p.y > 85 && p.y < 175) || (i == 2 && p.y > 175 && p.y < 250)) {
					return i;
				}
			}
		}
		return -2;
	}


	//각 허수아비들의 y값이 어느 구간에 있는가를 검사해서
	//그 허수아비에 대한 타격값을 리턴을 하여 허수아비인덱스를 정해서 상태값을 변경하게된다.
	int findRightHit(Point2 p) {

		// Uses the same bands as findLeftHit, but reports no match as NO_VALUE (0); callers treat
		// that as a miss through their default branch.
		for (int i = 3; i < 6; ++i) {
			Point2 local = new Point2(p.x, p.y);

			switch (slots[i].state) {
			case 1:
			case 3:
				int flipCorrect = 0;

				if (slots[i].flipped > 0) {
					flipCorrect = 5;
				}

				local.moveBy(-(i / 3 * 120 + flipCorrect + 70), -(i % 3 * 83 + 3));

				if ((i == 3 && p.y > 0 && p.y < 85) || (i == 4 && p.y > 85 && p.y < 175) || (i == 5 && p.y > 175 && p.y < 250)) {
					return i;
				}
				break;

			case 2:
				local.moveBy(-(i / 3 * 120 + 62), -(i % 3 * 83 + 13));
				break;

			case 4:
				local.moveBy(-(i / 3 * 120 + 70), -(i % 3 * 83 + 3));

				if ((i == 3 && p.y > 0 && p.y < 85) || (i == 4 && p.y > 85 && p.y < 175) || (i == 5 && p.y > 175 && p.y < 250)) {
					return i;
				}
			}
		}
		return NO_VALUE;
	}

	//메인물에서 작동시킬 함수이다.
	int handleEvent(Tally2 evt) {
		// -5 reads the on-screen cursor and returns the press result. Digit keys follow the keypad
		// layout: 1/4/7 hit the left column from top to bottom, and 3/6/9 the right column. Key
		// presses always return 0.
		switch (evt.value) {
		case -5:
			Point2 p = new Point2();
			p = owner.getPointerCursor().getPosition(p);
			return handlePress(p);

		case '1':
			hitSlot(0);
			break;

		case '3':
			hitSlot(3);
			break;

		case '4':
			hitSlot(1);
			break;

		case '6':
			hitSlot(4);
			break;

		case '7':
			hitSlot(2);
			break;

		case '9':
			hitSlot(5);
			break;

		default:
			break;

		}
		return 0;
	}

	/**
	 * Runs the same test as handlePress but never calls hitSlot; it only reports whether the touch
	 * lies over a matching slot.
	 */
	int onTouch(IntTriple pt) {
		Point2 tp = new Point2();
		tp.x = pt.a;//x
		tp.y = pt.b;//y
		Rect r = new Rect(0, 0, 240, 260);
		Point2 p = new Point2();

		p.x = tp.x - 0;
		p.y = tp.y - 50;

		if (r.contains(p)) {
			if (p.x < 120) {
				int slotIndex = findLeftHit(p);
				switch (slotIndex) {
				case -2:
					return 0;
				case -1:
					return -1;
				case 0:
				case 1:
				case 2:
					return 1;
				default:
					return 0;
				}
			} else {
				int slotIndex = findRightHit(p);
				switch (slotIndex) {
				case -2:
					return 0;
				case -1:
					return -1;
				case 3:
				case 4:
				case 5:
					return 1;
				default:
					return 0;
				}
			}
		}
		return 0;
	}

	//lastPointer를 리코딩한다.
	int onPress(IntTriple pt) {
		Point2 tp = new Point2();
		tp.x = pt.a;//x
		tp.y = pt.b;//y
		tp.y = tp.y - 50;

		lastPointer = tp;
		return 0;
	}

	//pointerDragged() 허수아비의 타격으로 판별여부를 위해 lane을 지정하게 되는로직
	int handlePointer(IntTriple pt) {
		// Each row has a 32-px band starting at 25+83*i (row 0: 25..57, row 1: 108..140). A move
		// that jumps over a band in one event hits the slot on the side of the midpoint x: ≤100
		// hits the left slot, ≥140 the right, and nothing in between. For example, a move from
		// (50,10) to (60,70) crosses row 0 with midpoint 55, so it hits slot 0.
		Point2 tp = new Point2();
		tp.x = pt.a;//x
		tp.y = pt.b;//y
		tp.y = tp.y - 50;

		for (int i = 0; i < 3; i++) {
			int LaneTop = 25 + 83 * i;
			int LaneBottom = LaneTop + HIT_HEIGHT;

			// Both points on the same side of the band cancel any partial swipe in this row.
			if (((tp.y < LaneTop) && (lastPointer.y < LaneTop))
					|| ((tp.y > LaneBottom) && (lastPointer.y > LaneBottom))
					) {
				slots[i].lane = 2;
				slots[i + 3].lane = 2;
			} else if ((tp.y < LaneTop ) && (lastPointer.y >= LaneBottom)) {
				if (((tp.x + lastPointer.x) / 2) <= LEFT_LIMIT) {
					hitSlot(i);
				} else if (((tp.x + lastPointer.x) / 2) >= 140) {
					hitSlot(i + 3);
				}
			} else if ((tp.y > LaneBottom) && lastPointer.y < LaneTop) {
				if ((tp.x + lastPointer.x) / 2 <= LEFT_LIMIT) {
					hitSlot(i);
				} else if ((tp.x + lastPointer.x) / 2 >= 140) {
					hitSlot(i + 3);
				}
			} else if ((tp.y >= LaneTop) && (lastPointer.y >= LaneTop) && (tp.y <= LaneBottom) && (lastPointer.y <= LaneBottom)) {
				if (tp.x > LEFT_LIMIT) {
					slots[i].lane = 2;
				} else if (tp.x < 140) {
					slots[i + 3].lane = 2;
				}
			} else if ((tp.y >= LaneTop) && (tp.y <= LaneBottom)) {
				if (lastPointer.y < LaneTop) { //지난번 y값이 레인보다 위에 있음
					if (tp.x <= LEFT_LIMIT) {
						slots[i].lane = 1;
					}

					if (tp.x >= 140) {
						slots[i + 3].lane = 1;
					}
				} else { //지난번 y값이 레인보다 아래에 있음
					if (tp.x <= LEFT_LIMIT) {
						slots[i].lane = 0;
					}

					if (tp.x >= 140) {
						slots[i + 3].lane = 0;
					}
				}
			} else if ((lastPointer.y >= LaneTop) && (lastPointer.y <= LaneBottom)) {
				if (tp.y <= LaneTop) {
					if (lastPointer.x <= LEFT_LIMIT && slots[i].lane == 0) {
						hitSlot(i);
					}

					if (lastPointer.x >= 140 && slots[i + 3].lane == 0) {
						hitSlot(i + 3);
					}

					slots[i].lane = 2;
					slots[i + 3].lane = 2;
				} else {
					if (lastPointer.x <= LEFT_LIMIT && slots[i].lane == 1) {
						hitSlot(i);
					}

					if (lastPointer.x >= 140 && slots[i + 3].lane == 1) {
						hitSlot(i + 3);
					}

					slots[i].lane = 2;
					slots[i + 3].lane = 2;
				}
			}
		}

		// Updated after all rows, so every row compares the same pair of points.
		lastPointer = tp;
		return 0;
	}

	//게임진행중에 흘러간 시간에따라서 처리절차의 진행을 담당하는곳이다.
	int update() {
		// READY waits phaseOneDelay (3000 by default) and then goes to DONE. The first visit to
		// DONE spawns phaseOneSpawn waiting scarecrows, restarts the timer and enters ACTIVE.
		// After phaseTwoDelay, later DONE visits only sum the health values. When the sum is zero,
		// restartCount returns to 0, so the next update spawns a new batch.
		long curTime = currentTime();

		switch (phase) {
		case STATE_READY:
			if ((int)(curTime - lastTime) > phaseOneDelay) {
				phase = STATE_DONE;
				break;
			}
			break;

		case STATE_ACTIVE:
			if ((int)(curTime - lastTime) > phaseTwoDelay) {
				phase = STATE_DONE;
				break;
			}
			break;

		case STATE_DONE:
			if (restartCount > 0) {
				totalHealth = 0;
				for (int i = 0; i < 6; i++) {
					System.out.println("m_stSlot["+i+"].nHealth ======================" + slots[i].health);
					totalHealth += slots[i].health;
				}

				if (totalHealth == 0) {
					allDead = true;
				}

				if (allDead == true) {
					resultIndex = 0;
					allDead = false;
					restartCount = 0;
				}
				break;
				
			} 
			spawn(phaseOneSpawn, false);
			lastTime = currentTime();
			phase = STATE_ACTIVE;
			restartCount++;
			break;

		default:
			break;
		}

		for (int i = 0; i < 6; i++) {
			switch (slots[i].state) {
			case 0:
			default:
				break;

			// Toggles the sway every 6 updates.
			case 1:
				slots[i].frameTicks++;
				if (slots[i].frameTicks == 6) {
					slots[i].flipped ^= 1;
					slots[i].frameTicks = 0;
				}
				break;

			// After 10 updates of waiting, the slot becomes hittable and starts swaying.
			case 2:
				slots[i].stateTicks++;

				if (slots[i].stateTicks == 10) {
					slots[i].state = 1;
				}
				break;

			// With finished, the hit animation runs, and hideTicks stays frozen until the
			// animation reaches index 4, so the kill waits for it.
			case 3:
				if (finished == true){
					if (slots[i].animation.update() == 0) {
						slots[i].animation.setPlaying(false);
					}

	                if(slots[i].animation.getCurrentIndex() < 4)
	                {
	                    break;
	                }
				}
	                
				slots[i].hideTicks++;
				// After 9 ticks, a dead slot starts sinking and tries a drop at its center; slot 4
				// gives (180,124). The kill is also counted for the achievement.
				if (slots[i].hideTicks == 9) {
					if (slots[i].health == 0) {
						slots[i].sinkTicks = 0;
						slots[i].state = 4;
						Point2 ptEffectPos = new Point2();

						ptEffectPos.x = i / 3 * LANE_WIDTH + 60;
						ptEffectPos.y = i % 3 * ROW_HEIGHT + 41; 

						tryDropCookie(ptEffectPos);
						
						finishedSlots++;
					} else {
						slots[i].state = STATE_ACTIVE;
					}
				}
				break;

			case 4:
				slots[i].sinkTicks++;

				// Freeing the slot here is the only place activeCount falls, which lets spawn
				// reuse the slot.
				if (slots[i].sinkTicks == 7) {
					slots[i].state = STATE_READY;
					activeCount--;
				}
				break;
			}
		}
		return 0;
	}


	//게임의 화면 표시를 담당하고 있는 곳이다.
	//pendingHint가 있으면 첫 번째 활성 슬롯 위에 펜이 그려지게 된다.
	void draw(int baseX, int baseY) {

		// Left slots are drawn directly, and right slots as mirrored regions shifted about 70 px;
		// flipCorrect applies the ±5 px sway that matches the hit test.
		for (int i = 0; i < 6; i++) {
			switch (slots[i].state) {
			case 1:
			case 3:
				if (i < 3) {
					int flipCorrect = 0;

					if (slots[i].flipped > 0) {
						flipCorrect = -5;
					}
					Bytes.graphics.drawImage(imgScarecrow01, baseX + (i / 3) * LANE_WIDTH + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 3, 0);
					Bytes.graphics.drawImage(imgScarecrow02, baseX + (i / 3) * LANE_WIDTH + 22 + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 13, 0);

					// The broken piece appears from the third tick of a hit.
					if (slots[i].state == 3 && slots[i].hideTicks >= 3) {
						Bytes.graphics.drawImage(imgScarecrow05, baseX + (i / 3) * LANE_WIDTH + 70 + flipCorrect
								, baseY + (i % 3) * ROW_HEIGHT + 16, 0);
					}

					// Without finished, a static hit effect is drawn; with finished, the animation
					// is drawn later instead.
					if (finished == false && slots[i].state == 3){
						Bytes.graphics.drawImage(imgEffect01, baseX + (i / 3) * LANE_WIDTH + 5 + flipCorrect
								, baseY + (i % 3) * ROW_HEIGHT + 19, 0);
					}
					Bytes.graphics.drawImage(imgScarecrow04, baseX + (i / 3) * LANE_WIDTH + 20 + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 35, 0);

					// The number strip is split into ten equal cells. Cell (i*3+1)%10 gives 1, 4,
					// 7 for slots 0..2, the keys handleEvent maps to them.
					int wBmp = imgNumbers.getWidth() / 10;
					int hBmp = imgNumbers.getHeight();
					//"Obstacle_number_W20.png"
					Bytes.graphics.drawRegion(imgNumbers, ((i * 3 + 1) % 10) * wBmp, 0, wBmp, hBmp, 0,
							baseX + (i / 3) * LANE_WIDTH + 25 + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 40, 0);
					break;
				}

				int flipCorrect = 0;

				if (slots[i].flipped > 0) {
					flipCorrect = 5;
				}
				Bytes.graphics.drawRegion(imgScarecrow01Mirror,
						0, 0, imgScarecrow01Mirror.getWidth(), imgScarecrow01Mirror.getHeight(), Sprite.TRANS_MIRROR,
						baseX + (i / 3) * LANE_WIDTH + 70 + flipCorrect
						, baseY + (i % 3) * ROW_HEIGHT + 3, 0);

				Bytes.graphics.drawRegion(imgScarecrow02Mirror,
						0, 0, imgScarecrow02Mirror.getWidth(), imgScarecrow02Mirror.getHeight(), Sprite.TRANS_MIRROR,
						baseX + (i / 3) * LANE_WIDTH + flipCorrect
						, baseY + (i % 3) * ROW_HEIGHT + 13, 0);

				if (slots[i].state == 3 && slots[i].hideTicks >= 3) {
					Bytes.graphics.drawRegion(imgScarecrow05Mirror,
							0, 0, imgScarecrow05Mirror.getWidth(), imgScarecrow05Mirror.getHeight(), Sprite.TRANS_MIRROR,
							baseX + (i / 3) * LANE_WIDTH + 13 + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 16, 0);
				}

				if (finished == false && slots[i].state == 3) {
					Bytes.graphics.drawRegion(imgEffect01Mirror, 
							0, 0, imgEffect01Mirror.getWidth(), imgEffect01Mirror.getHeight(), Sprite.TRANS_MIRROR,
							baseX + (i / 3) * LANE_WIDTH + 51 + flipCorrect
							, baseY + (i % 3) * ROW_HEIGHT + 19, 0);
				}
				Bytes.graphics.drawImage(imgScarecrow04, baseX + (i / 3) * LANE_WIDTH + 70 + flipCorrect
						, baseY + (i % 3) * ROW_HEIGHT + 35, 0);
				int wBmp = imgNumbers.getWidth() / 10;
				int hBmp = imgNumbers.getHeight();

				// (i+2*(i-3))%10 gives 3, 6, 9 for slots 3..5, the keys handleEvent maps to them.
				Bytes.graphics.drawRegion(imgNumbers, ((i + 2 * (i - 3)) % 10) * wBmp, 0, wBmp, hBmp, 0,
						baseX + (i / 3) * LANE_WIDTH + 75 + flipCorrect
						, baseY + (i % 3) * ROW_HEIGHT + 40, 0);
				break;

			// A waiting slot shows only one piece, shifted outward.
			case 2:
				if (i < 3) {
					Bytes.graphics.drawImage(imgScarecrow02, baseX + (i / 3) * LANE_WIDTH - 40, baseY + (i % 3) * ROW_HEIGHT + 13, 0);
					break;
				}
				
				Bytes.graphics.drawRegion(imgScarecrow02Mirror, 
						0, 0, imgScarecrow02Mirror.getWidth(), imgScarecrow02Mirror.getHeight(), Sprite.TRANS_MIRROR,
						baseX + (i / 3) * LANE_WIDTH + 62, baseY + (i % 3) * ROW_HEIGHT + 13, 0);
				break;
				
			// Pieces slide 5 px per sink tick downward and outward: rightward for the left column,
			// leftward for the right.
			case 4:
				int sinkX;
				int sinkY;

				if (i < 3) {
					sinkX = slots[i].sinkTicks * 5;
					sinkY = slots[i].sinkTicks * 5;
					Bytes.graphics.drawImage(imgScarecrow01, baseX + (i / 3) * LANE_WIDTH, baseY + (i % 3) * ROW_HEIGHT + 3, 0);
					Bytes.graphics.drawImage(imgScarecrow02, 
							baseX + (i / 3) * LANE_WIDTH + 22 + sinkX,
							baseY + (i % 3) * ROW_HEIGHT + 13 + sinkY,
							0);
					Bytes.graphics.drawImage(imgScarecrow03, 
							baseX + (i / 3) * LANE_WIDTH + 52 + sinkX,
							baseY + (i % 3) * ROW_HEIGHT + 22 + sinkY,
							0);
				} else {
					sinkX = slots[i].sinkTicks * -5;
					sinkY = slots[i].sinkTicks * 5;

					Bytes.graphics.drawRegion(imgScarecrow01Mirror, 
							0, 0, imgScarecrow01Mirror.getWidth(), imgScarecrow01Mirror.getHeight(), Sprite.TRANS_MIRROR,
							baseX + (i / 3) * LANE_WIDTH + 70, baseY + (i % 3) * ROW_HEIGHT + 3, 0);
					Bytes.graphics.drawRegion(imgScarecrow02Mirror, 
							0, 0, imgScarecrow02Mirror.getWidth(), imgScarecrow02Mirror.getHeight(), Sprite.TRANS_MIRROR,
							baseX + (i / 3) * LANE_WIDTH + sinkX,
							baseY + (i % 3) * ROW_HEIGHT + 13 + sinkY,
							0);
					Bytes.graphics.drawRegion(imgScarecrow03Mirror, 
							0, 0, imgScarecrow03Mirror.getWidth(), imgScarecrow03Mirror.getHeight(), Sprite.TRANS_MIRROR,
							baseX + (i / 3) * LANE_WIDTH + 48 + sinkX,
							baseY + (i % 3) * ROW_HEIGHT + 22 + sinkY,
							0);
				}
				Bytes.graphics.drawImage(imgScarecrow04, 
						baseX + (i / 3) * LANE_WIDTH + sinkX,
						baseY + (i % 3) * ROW_HEIGHT + 39,
						0);
				break;
			}

		}

		// Hit animations are drawn after every slot, so they appear on top.
		if (finished == true){
			int i = 0;
			while (i < 6) {
				if (slots[i].state == 3) {
					if (i < 3) {
						slots[i].animation.drawAt(baseX + (i / 3) * LANE_WIDTH
								- 36, 
								baseY + (i % 3) * ROW_HEIGHT
								- 1);
					} else {
						slots[i].animation.drawAt(baseX + (i / 3) * LANE_WIDTH - 47
								, baseY + (i % 3) * ROW_HEIGHT
								 - 1);
					}
				}
				i++;
			}
		}
		
		//첫 타격 안내용 펜을 첫 번째 활성 허수아비 위에 그린다.
		int i = 0;
		if (this.pendingHint) {
			while (i < 6) {
				if (slots[i].state == 1) {
					if (i < 3) {
						this.drawPen(baseX + (i / 3) * LANE_WIDTH,
								baseY + (i % 3) * ROW_HEIGHT - 30,
								0);
					} else {
						this.drawPen(baseX + (i / 3) * LANE_WIDTH + 50,
								baseY + (i % 3) * ROW_HEIGHT - 30,
								0);
					}
					break;
				}
				i++;
			}
		}
	}
}
