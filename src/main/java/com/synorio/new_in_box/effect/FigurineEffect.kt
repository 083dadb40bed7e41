/*
 * Provides a status effect that shrinks the bearer and, on every tick, holds back mob ambient
 * sounds and hides burning.
 */
package com.synorio.new_in_box.effect

import com.synorio.new_in_box.NewInBox
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectCategory
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes

class FigurineEffect : MobEffect(MobEffectCategory.NEUTRAL, 0x000000) {
  init {
    // At amplifier 0, a base scale of 1.0 becomes 1.0 + 1.0 × -0.6 = 0.4.
    this.addAttributeModifier(
      Attributes.SCALE,
      NewInBox.location("figurine_att_scale"),
      -0.6,
      AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
    )
  }

  override fun applyEffectTick(
    serverLevel: ServerLevel,
    livingEntity: LivingEntity,
    amplifier: Int,
  ): Boolean {
    if (livingEntity is Mob) {
      // Lowering the counter each tick delays the mob's next ambient sound.
      livingEntity.ambientSoundTime -= 5
    }
    if (livingEntity.hasEffect(MobEffects.FIRE_RESISTANCE)) {
      // Clears the on-fire flag so a fire-resistant bearer shows no flames.
      livingEntity.setSharedFlagOnFire(false)
    }
    return super.applyEffectTick(serverLevel, livingEntity, amplifier)
  }

  override fun shouldApplyEffectTickThisTick(duration: Int, amplifier: Int): Boolean {
    // Returning true runs the tick logic on every tick, whatever the duration or amplifier.
    return true
  }
}
