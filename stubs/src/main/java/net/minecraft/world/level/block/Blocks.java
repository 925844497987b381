package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;

/**
 * Stand-in for Minecraft 1.20.1's Blocks: the blocks the mod names (by their SRG field names) and the
 * few more the stand-in world and its templates use (by plain names).
 */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(true, Fluids.EMPTY));
    /** WATER */
    public static final Block f_49990_ = register("water", new Block(false, Fluids.f_76193_));
    /** LAVA */
    public static final Block f_49991_ = register("lava", new Block(false, Fluids.LAVA));
    /** STONE */
    public static final Block f_50069_ = register("stone");
    /** DEEPSLATE */
    public static final Block f_152550_ = register("deepslate");
    /** BEDROCK */
    public static final Block f_50752_ = register("bedrock");
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block");
    /** DIRT */
    public static final Block f_50493_ = register("dirt");
    /** COARSE_DIRT */
    public static final Block f_50546_ = register("coarse_dirt");
    /** PODZOL */
    public static final Block f_50599_ = register("podzol");
    /** MYCELIUM */
    public static final Block f_50195_ = register("mycelium");
    /** MUD */
    public static final Block f_220864_ = register("mud");
    /** MOSS_BLOCK */
    public static final Block f_152544_ = register("moss_block");
    /** SAND */
    public static final Block f_49992_ = register("sand");
    /** RED_SAND */
    public static final Block f_49993_ = register("red_sand");
    /** GRAVEL */
    public static final Block f_49994_ = register("gravel");
    /** SANDSTONE */
    public static final Block f_50062_ = register("sandstone");
    /** TERRACOTTA */
    public static final Block f_50352_ = register("terracotta");
    /** WHITE_TERRACOTTA */
    public static final Block f_50287_ = register("white_terracotta");
    /** ORANGE_TERRACOTTA */
    public static final Block f_50288_ = register("orange_terracotta");
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta");
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta");
    public static final Block RED_TERRACOTTA = register("red_terracotta");
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta");
    /** SNOW */
    public static final Block f_50125_ = register("snow");
    /** SNOW_BLOCK */
    public static final Block f_50127_ = register("snow_block");
    /** ICE */
    public static final Block f_50126_ = register("ice", BlockTags.f_215833_);
    /** PACKED_ICE */
    public static final Block f_50354_ = register("packed_ice", BlockTags.f_215833_);
    /** BLUE_ICE */
    public static final Block f_50568_ = register("blue_ice");
    /** KELP */
    public static final Block f_50576_ = register("kelp");
    /** CACTUS */
    public static final Block f_50128_ = register("cactus");
    /** BAMBOO_BLOCK */
    public static final Block f_256831_ = register("bamboo_block");
    /** OAK_LOG */
    public static final Block f_49999_ = register("oak_log", BlockTags.f_13106_);
    /** SPRUCE_LOG */
    public static final Block f_50000_ = register("spruce_log", BlockTags.f_13106_);
    /** BIRCH_LOG */
    public static final Block f_50001_ = register("birch_log", BlockTags.f_13106_);
    /** JUNGLE_LOG */
    public static final Block f_50002_ = register("jungle_log", BlockTags.f_13106_);
    /** ACACIA_LOG */
    public static final Block f_50003_ = register("acacia_log", BlockTags.f_13106_);
    /** DARK_OAK_LOG */
    public static final Block f_50004_ = register("dark_oak_log", BlockTags.f_13106_);
    /** CHERRY_LOG */
    public static final Block f_271170_ = register("cherry_log", BlockTags.f_13106_);
    /** MANGROVE_LOG */
    public static final Block f_220832_ = register("mangrove_log", BlockTags.f_13106_);
    /** OAK_LEAVES */
    public static final Block f_50050_ = register("oak_leaves", BlockTags.f_13035_);
    /** SPRUCE_LEAVES */
    public static final Block f_50051_ = register("spruce_leaves", BlockTags.f_13035_);
    /** BIRCH_LEAVES */
    public static final Block f_50052_ = register("birch_leaves", BlockTags.f_13035_);
    /** JUNGLE_LEAVES */
    public static final Block f_50053_ = register("jungle_leaves", BlockTags.f_13035_);
    /** ACACIA_LEAVES */
    public static final Block f_50054_ = register("acacia_leaves", BlockTags.f_13035_);
    /** DARK_OAK_LEAVES */
    public static final Block f_50055_ = register("dark_oak_leaves", BlockTags.f_13035_);
    /** CHERRY_LEAVES */
    public static final Block f_271115_ = register("cherry_leaves", BlockTags.f_13035_);
    /** MANGROVE_LEAVES */
    public static final Block f_220838_ = register("mangrove_leaves", BlockTags.f_13035_);
    /** MUSHROOM_STEM */
    public static final Block f_50182_ = register("mushroom_stem");
    /** RED_MUSHROOM_BLOCK */
    public static final Block f_50181_ = register("red_mushroom_block");
    /** BROWN_MUSHROOM_BLOCK */
    public static final Block f_50180_ = register("brown_mushroom_block");
    /** NETHERRACK */
    public static final Block f_50134_ = register("netherrack");
    /** SOUL_SAND */
    public static final Block f_50135_ = register("soul_sand");
    /** SOUL_SOIL */
    public static final Block f_50136_ = register("soul_soil");
    /** BASALT */
    public static final Block f_50137_ = register("basalt");
    /** BLACKSTONE */
    public static final Block f_50730_ = register("blackstone");
    /** CRIMSON_NYLIUM */
    public static final Block f_50699_ = register("crimson_nylium");
    /** WARPED_NYLIUM */
    public static final Block f_50690_ = register("warped_nylium");
    /** NETHER_WART_BLOCK */
    public static final Block f_50451_ = register("nether_wart_block");
    /** WARPED_WART_BLOCK */
    public static final Block f_50692_ = register("warped_wart_block");
    /** CRIMSON_STEM */
    public static final Block f_50695_ = register("crimson_stem", BlockTags.f_13106_);
    /** WARPED_STEM */
    public static final Block f_50686_ = register("warped_stem", BlockTags.f_13106_);
    /** FIRE */
    public static final Block f_50083_ = register("fire");
    /** NETHER_BRICKS */
    public static final Block f_50197_ = register("nether_bricks");
    /** END_STONE */
    public static final Block f_50259_ = register("end_stone");
    /** OBSIDIAN */
    public static final Block f_50080_ = register("obsidian");
    /** PURPUR_BLOCK */
    public static final Block f_50492_ = register("purpur_block");
    /** CHORUS_PLANT */
    public static final Block f_50490_ = register("chorus_plant");
    /** CHORUS_FLOWER */
    public static final Block f_50491_ = register("chorus_flower");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block SPRUCE_PLANKS = register("spruce_planks");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Block GLASS = register("glass");
    public static final Block HAY_BLOCK = register("hay_block");
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone");

    private Blocks() {
    }

    /** Loads this class, registering its blocks. */
    public static void bootstrap() {
    }

    /** Registers a plain block, in the minecraft namespace unless the name has its own, with these tags. */
    @SafeVarargs
    public static Block register(String name, TagKey<Block>... tags) {
        Block block = register(name, new Block());
        for (TagKey<Block> tag : tags) {
            // Tags are bound in code here at registration and never change afterwards; in the
            // game, block tags come from data packs and are bound when those load, so a block
            // registered here without tags belongs to no tag at all.
            BuiltInRegistries.f_256975_.bindTag(tag, block);
        }
        return block;
    }

    private static Block register(String name, Block block) {
        // Every block here is a plain Block with a single state; the game registers dedicated
        // block classes with their own properties. For example, its water and lava are liquid
        // blocks with sixteen level states, and it also counts cave_air and void_air as air,
        // neither of which is registered here.
        BuiltInRegistries.f_256975_.register(new ResourceLocation(name), block);
        return block;
    }
}
