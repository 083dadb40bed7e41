/*
 * Implements a thin-walled box block that a player can step into, step out of, or pick up along
 * with a frozen mob inside. Placement stores the placer's horizontal direction in FACING, and both
 * getShape and useWithoutItem read it back. A crouching use removes the block and packs the first
 * no-AI mob in its cell into the dropped or given item. A plain use toggles the figurine effect on
 * the player: it seats them when absent and steps them out one block when present. Breaking the
 * block restores AI and removes fire resistance for every mob left in its cell.
 */
package com.synorio.new_in_box.block

import com.synorio.new_in_box.NewInBox
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.util.ProblemReporter
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import net.minecraft.world.level.LevelAccessor
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.StateDefinition
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.EnumProperty
import net.minecraft.world.level.storage.TagValueOutput
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.shapes.CollisionContext
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

/**
 * noOcclusion is needed because the walls are only a quarter pixel thick, so neighbouring faces
 * must not be culled behind the block.
 */
class BoxBlock(properties: BlockBehaviour.Properties) : Block(properties.noOcclusion()) {
  init {
    registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH))
  }

  override protected fun createBlockStateDefinition(
    builder: StateDefinition.Builder<Block?, BlockState?>,
  ) {
    builder.add(FACING)
  }

  override protected fun getShape(
    blockState: BlockState,
    blockGetter: BlockGetter,
    blockPos: BlockPos,
    collisionContext: CollisionContext,
  ): VoxelShape? {
    // One sixteenth of a block, so each argument below reads in pixels.
    val pix = 0.0625
    // Quarter-pixel wall at z 4 to 4.25, spanning x 2 to 14 and the full height.
    val base = Shapes.box(pix * 2, 0.0, pix * 4, pix * 14, 1.0, pix * 4.25)
    // Back wall at z 11.75 to 12, side walls at x 2 to 2.25 and 13.75 to 14, a lid from y 15.75 to
    // 16, and a floor slab from y -0.25 to 0 that sits just below the block's cell.
    val shapes =
      arrayOf(
        Shapes.box(pix * 2, 0.0, pix * 11.75, pix * 14, 1.0, pix * 12),
        Shapes.box(pix * 2, 0.0, pix * 4, pix * 2.25, 1.0, pix * 12),
        Shapes.box(pix * 13.75, 0.0, pix * 4, pix * 14, 1.0, pix * 12),
        Shapes.box(pix * 2, pix * 15.75, pix * 4, pix * 14, 1.0, pix * 12),
        Shapes.box(pix * 2, pix * -0.25, pix * 4, pix * 14, 0.0, pix * 12),
      )

    val shape = Shapes.or(base, *shapes)
    // Rotates the north-oriented union into one shape per horizontal direction.
    val shapesByFacing = Shapes.rotateHorizontal(shape)

    // Opposite facings share one shape since the box is symmetric front to back
    return when (blockState.getValue(FACING)) {
      Direction.NORTH, Direction.SOUTH -> shapesByFacing[Direction.NORTH]
      Direction.EAST, Direction.WEST -> shapesByFacing[Direction.WEST]
      // Kotlin requires the when to cover every Direction value.
      Direction.UP, Direction.DOWN -> Shapes.block()
    }
  }

  override fun getStateForPlacement(blockPlaceContext: BlockPlaceContext): BlockState? {
    // FACING is the direction the placer is looking, so its opposite points back toward where they
    // stood.
    return this.defaultBlockState().setValue(FACING, blockPlaceContext.getHorizontalDirection())
  }

  override protected fun useWithoutItem(
    blockState: BlockState,
    level: Level,
    blockPos: BlockPos,
    player: Player,
    blockHitResult: BlockHitResult,
  ): InteractionResult? {
    if (player.isCrouching()) {
      // Returning early on the client keeps the block removal, item creation and mob removal on
      // the server only.
      if (level.isClientSide) return InteractionResult.SUCCESS
      // Pick the box up, packing any frozen mob inside it into the item
      level.setBlockAndUpdate(blockPos, Blocks.AIR.defaultBlockState())
      // The block's center minus 0.5 on each axis is its lower corner: for a block at (10, 64,
      // -3), the center is (10.5, 64.5, -2.5) and the cube spans (10, 64, -3) to (11, 65, -2).
      val area = AABB.unitCubeFromLowerCorner(blockPos.center.add(-0.5))
      // Only the first mob with AI disabled is packed, and any others in the cell stay in the
      // world.
      val mob = level.getEntitiesOfClass(Mob::class.java, area).firstOrNull {
        it.isNoAi
      }
      val item = ItemStack(NewInBox.BOX_ITEM)
      if (mob != null) {
        // The effect is removed before save, so the stored data does not carry the shrink.
        mob.removeEffect(NewInBox.FIGURINE_EFFECT.ref())
        item.set(
          NewInBox.BOX_TYPE,
          BuiltInRegistries.ENTITY_TYPE.getKey(mob.type),
        )
        val output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING)
        mob.save(output)
        item.set(DataComponents.ITEM_NAME, Component.translatable("item.new_in_box.box_with", mob.name))
        item.set(NewInBox.BOX_ENTITY, output.buildResult())
        // The mob is discarded only after its data has been copied into the item.
        mob.remove(Entity.RemovalReason.DISCARDED)
      }
      // When the inventory cannot take the item, it is dropped at the block's center instead.
      if (!player.addItem(item)) {
        val pos = blockPos.center
        level.addFreshEntity(ItemEntity(level, pos.x, pos.y, pos.z, item))
      }
    } else if (player.hasEffect(NewInBox.FIGURINE_EFFECT.ref())) {
      // Step out of the box in front of its opening
      val opposite = blockState.getValue(FACING).opposite
      // Moves one block from the center against FACING: for FACING NORTH, the opposite SOUTH steps
      // (0, 0, 1).
      val targetPos = blockPos.center.add(opposite.step().x.toDouble(), opposite.step().y.toDouble(), opposite.step().z.toDouble())
      player.teleportTo(targetPos.x, targetPos.y, targetPos.z)
      player.removeEffect(NewInBox.FIGURINE_EFFECT.ref())
    } else {
      // Uses the block's integer y so the player's feet rest on the cell floor.
      player.teleportTo(
        blockPos.center.x,
        blockPos.y.toDouble(),
        blockPos.center.z,
      )
      player.setYBodyRot(blockState.getValue(FACING).opposite.toYRot())
      // Body and head yaw both face opposite FACING, toward the side the box was placed from.
      player.yRot = blockState.getValue(FACING).opposite.toYRot()
      // The effect marks the player as inside, so the next plain use takes the step-out branch.
      player.addEffect(NewInBox.figurine())
    }
    return InteractionResult.SUCCESS
  }

  override fun destroy(levelAccessor: LevelAccessor, blockPos: BlockPos, blockState: BlockState) {
    // Checks the same unit cell used when picking the box up.
    val area = AABB.unitCubeFromLowerCorner(blockPos.center.add(-0.5))
    levelAccessor.getEntitiesOfClass(Mob::class.java, area).forEach {
      it.isNoAi = false
      it.removeEffect(MobEffects.FIRE_RESISTANCE)
    }
    super.destroy(levelAccessor, blockPos, blockState)
  }

  companion object {
    val FACING: EnumProperty<Direction> = BlockStateProperties.HORIZONTAL_FACING
  }
}
