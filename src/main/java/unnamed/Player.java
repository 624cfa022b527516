package unnamed;

/**
 * The hero: position, action, stats, money and what is worn.
 */
public final class Player
{
	public static final int SKILL_COST = 10;
	public int x;
	public int y;
	public byte facing = Directions.RIGHT;
	// 0 idle, 1 and 15 walk, 2 up, 24 down, 9 strike, 11 to 14 skills, 25 to 28 the four-way moves
	public int action = 0;
	// the action a held key keeps going, -1 for none
	public int pendingAction = -1;
	public Sprite animation;
	public int[] name;
	public int[][] names = ResourceLoader.getInstance().loadDialogues("/text/playernames.txt");
	public int hp = 100;
	public int mp = 40;
	public int maxHp = 100;
	public int maxMp = 40;
	public int exp = 0;
	public int nextExp;
	public int level = 1;
	public int money = 500;
	public int attack = 10;
	public int defense = 8;
	public int agility = 6;
	public int luck = 5;
	public int accuracy = 80;
	public int evasion = 5;
	public int critical = 5;
	public int intellect = 6;
	public int spirit = 6;
	public int charm = 5;
	public int growthHp = 12;
	public int growthMp = 5;
	public int growthStr = 2;
	public int growthAgi = 1;
	public int growthInt = 1;
	public int growthVit = 2;
	public int growthSpi = 1;
	public int growthLuck = 1;
	public int growthCharm = 1;
	public int stance = 0;
	public boolean locked = false;
	public int lockCount = 0;
	public boolean visible = true;
	public boolean showHud = true;
	public boolean scriptControlled = false;
	public boolean talking = false;
	public Item weapon;
	public int weaponId = -1;
	public Item armor;
	public int armorId = -1;
	public Item shoes;
	public int shoesId = -1;
	public Item accessory;
	public int accessoryId = -1;
	// the last gain, shown over the player while gainTicks runs
	public int gain;
	public byte gainKind;
	public int gainTicks = 0;

	public Player()
	{
		name = names[0];
		nextExp = LevelTable.getEntry(level);
		animation = GameBase.loadSprite("/actor", (byte)0);
		animation.setAction(0);
		animation.setLoop(-1);
	}

	public void setFacing(byte facing)
	{
		this.facing = facing;
		animation.setMirrored((byte)(facing == Directions.LEFT ? 1 : 0));
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	// the skills 11 and 12 need their MP
	public boolean canCraft(byte skill)
	{
		return mp >= SKILL_COST;
	}

	// shows a gain of HP (kind 0) or MP (kind 1)
	public void applyEffect(int amount, byte kind)
	{
		gain = amount;
		gainKind = kind;
		gainTicks = 12;
	}
}
