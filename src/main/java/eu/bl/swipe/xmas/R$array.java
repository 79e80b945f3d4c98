package eu.bl.swipe.xmas;

/** Arrays
 */
public final class R$array {
	/**
	 * Array IDs use type byte 0x07. Each value must equal its entry in the packaged resource
	 * table, or a lookup returns another array.
	 */
	public static final int playfield_stateview=0x7f070000;
	public static final int game_boxes=0x7f070001;
	public static final int game_boards=0x7f070002;
	public static final int social_scores=0x7f070003;
	public static final int social_providers=0x7f070004;
	/**
	 * Declaration order is not index order here: 0x0a, then 0x0c, then 0x0b. Only the values
	 * count.
	 */
	public static final int social_providers_images=0x7f07000a;
	public static final int social_jump=0x7f07000c;
	public static final int social_jump_images=0x7f07000b;
	public static final int about_images=0x7f070006;
	public static final int about_texts=0x7f070005;
	public static final int about_styles=0x7f070007;
	public static final int about_links=0x7f070008;
	public static final int about_array=0x7f070009;
	public static final int game_colors=0x7f07000d;
	public static final int playfield_images=0x7f07000e;
	public static final int playfield_images_alpha=0x7f07000f;
	public static final int playfield_figure=0x7f070010;
};
