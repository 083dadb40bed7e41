/*
 * Gathers the mod's shared singletons in one place: the box block wrapped in its item, two data
 * component types carrying a ResourceLocation and a CompoundTag, one figurine effect holder, and
 * helpers that make ids in the new_in_box namespace.
 */
package com.synorio.new_in_box

import com.synorio.new_in_box.block.BoxBlock
import com.synorio.new_in_box.effect.FigurineEffect
import net.minecraft.core.Holder
import net.minecraft.core.component.DataComponentType
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.level.block.state.BlockBehaviour

object NewInBox {
  val BOX_ITEM = BlockItem(BoxBlock(BlockBehaviour.Properties()), Item.Properties())
  val BOX_TYPE = DataComponentType<ResourceLocation>()
  val BOX_ENTITY = DataComponentType<CompoundTag>()

  object FIGURINE_EFFECT {
    private val holder = Holder<MobEffect>(FigurineEffect())

    fun ref() = holder
  }

  fun location(path: String) = ResourceLocation.fromNamespaceAndPath("new_in_box", path)

  /**
   * A duration of -1 is Minecraft's infinite duration, so this figurine effect never expires on
   * its own.
   */
  fun figurine() = MobEffectInstance(FIGURINE_EFFECT.ref(), -1)
}
