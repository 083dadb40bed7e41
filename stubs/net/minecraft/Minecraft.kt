// Stand-in for Minecraft (no registry serves it): what New in Box calls, and main() playing the game.
package net.minecraft

import com.synorio.new_in_box.NewInBox
import net.minecraft.core.Direction.*

object resources {
  data class ResourceLocation(val namespace: String, val path: String) {
    companion object {
      fun fromNamespaceAndPath(namespace: String, path: String) = ResourceLocation(namespace, path)
    }
  }
}

object nbt {
  class CompoundTag : HashMap<String, Any>()
}

object network {
  object chat {
    data class Component(val key: String, val args: List<Any>) {
      companion object {
        fun translatable(key: String, vararg args: Any) = Component(key, args.toList())
      }
    }
  }
}

object util {
  enum class ProblemReporter { DISCARDING }
}

object server {
  object level {
    class ServerLevel : world.level.Level()
  }
}

object core {
  data class BlockPos(val x: Int, val y: Int, val z: Int) {
    val center = world.phys.Vec3(x + 0.5, y + 0.5, z + 0.5)
  }
  enum class Direction(val x: Int, val y: Int, val z: Int) {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);
    val opposite get() = entries[ordinal xor 1]
    fun step() = world.phys.Vec3(x + 0.0, y + 0.0, z + 0.0)
    fun toYRot() = 90f * listOf(0, 0, 2, 0, 1, 3)[ordinal]
  }
  data class Holder<T>(private val value: T) {
    fun value() = value
  }
  class Registry {
    fun getKey(type: world.entity.EntityType) = resources.ResourceLocation("minecraft", type.id)
  }
  object registries {
    object BuiltInRegistries {
      val ENTITY_TYPE = Registry()
    }
  }
  object component {
    class DataComponentType<T>
    object DataComponents {
      val ITEM_NAME = DataComponentType<network.chat.Component>()
    }
  }
}

object world {
  enum class InteractionResult { SUCCESS }
  object effect {
    enum class MobEffectCategory { NEUTRAL }
    open class MobEffect(category: MobEffectCategory, color: Int) {
      val modifiers = HashMap<entity.ai.attributes.Attributes, Double>()
      /**
       * This stub keys modifiers by attribute alone and ignores the id and operation. Minecraft
       * keeps each modifier with its id, amount and operation.
       */
      fun addAttributeModifier(attribute: entity.ai.attributes.Attributes, id: resources.ResourceLocation, amount: Double, operation: entity.ai.attributes.AttributeModifier.Operation) = apply { modifiers[attribute] = amount }
      open fun applyEffectTick(serverLevel: server.level.ServerLevel, livingEntity: entity.LivingEntity, amplifier: Int) = true
      open fun shouldApplyEffectTickThisTick(duration: Int, amplifier: Int) = false
    }
    class MobEffectInstance(val effect: core.Holder<MobEffect>, val duration: Int)
    object MobEffects {
      val FIRE_RESISTANCE = core.Holder(MobEffect(MobEffectCategory.NEUTRAL, 0xe49a3a))
    }
  }
  object entity {
    class EntityType(val id: String)
    open class Entity(val type: EntityType, val level: world.level.Level) {
      var position = phys.Vec3(0.0, 0.0, 0.0)
      var yRot = 0f
      var onFire = false
      val name = network.chat.Component.translatable("entity.minecraft." + type.id)
      fun teleportTo(x: Double, y: Double, z: Double) { position = phys.Vec3(x, y, z) }
      fun setSharedFlagOnFire(onFire: Boolean) { this.onFire = onFire }
      fun remove(reason: RemovalReason) { level.entities.remove(this) }
      enum class RemovalReason { DISCARDED }
    }
    open class LivingEntity(type: EntityType, level: world.level.Level) : Entity(type, level) {
      val effects = HashSet<core.Holder<effect.MobEffect>>()
      /**
       * Only the holder is kept and the instance's duration is dropped. Minecraft stores the whole
       * instance and counts its duration down.
       */
      fun addEffect(instance: effect.MobEffectInstance) = effects.add(instance.effect)
      fun hasEffect(holder: core.Holder<effect.MobEffect>) = holder in effects
      fun removeEffect(holder: core.Holder<effect.MobEffect>) = effects.remove(holder)
      /**
       * The body is empty, so no body rotation is kept. Minecraft sets the entity's body yaw here.
       */
      fun setYBodyRot(rot: Float) {}
      /**
       * Every stored effect is asked with duration -1 and amplifier 0 on each tick, with no
       * countdown. Minecraft passes each instance's remaining duration and amplifier.
       */
      fun tick() = effects.map { it.value() }.filter { it.shouldApplyEffectTickThisTick(-1, 0) }.forEach { it.applyEffectTick(level as server.level.ServerLevel, this, 0) }
    }
    class Mob(type: EntityType, level: world.level.Level) : LivingEntity(type, level) {
      var isNoAi = false
      var ambientSoundTime = 0
      /**
       * Writes only the NoAI flag. Minecraft's entity saving writes the entity's full data.
       */
      fun save(output: world.level.storage.TagValueOutput) { output.tag["NoAI"] = isNoAi }
    }
    object item {
      class ItemEntity(level: world.level.Level, x: Double, y: Double, z: Double, val item: world.item.ItemStack) : Entity(EntityType("item"), level) {
        init { teleportTo(x, y, z) }
      }
    }
    object player {
      class Player(level: world.level.Level, private val crouching: Boolean) : LivingEntity(EntityType("player"), level) {
        val inventory = ArrayList<world.item.ItemStack>()
        fun isCrouching() = crouching
        /**
         * Each stack takes a new entry, up to 36, and is never merged into a matching stack.
         * Minecraft's inventory merges stacks where it can.
         */
        fun addItem(stack: world.item.ItemStack) = inventory.size < 36 && inventory.add(stack)
      }
    }
    object ai {
      object attributes {
        class AttributeModifier {
          enum class Operation { ADD_MULTIPLIED_BASE }
        }
        enum class Attributes { SCALE }
      }
    }
  }
  object item {
    open class Item(properties: Properties) {
      class Properties
    }
    class BlockItem(val block: level.block.Block, properties: Properties) : Item(properties) {
      /**
       * A null placement state throws here. Minecraft's BlockItem placement fails without placing
       * anything. This stub also skips every placement check.
       */
      fun place(context: context.BlockPlaceContext) = context.level.setBlockAndUpdate(context.pos, block.getStateForPlacement(context)!!)
    }
    class ItemStack(val item: Item) : HashMap<core.component.DataComponentType<*>, Any>() {
      fun <T : Any> set(type: core.component.DataComponentType<T>, value: T) = put(type, value)
    }
    object context {
      class BlockPlaceContext(val level: world.level.Level, val pos: core.BlockPos, val facing: core.Direction) {
        fun getHorizontalDirection() = facing
      }
    }
  }
  object level {
    interface BlockGetter
    open class LevelAccessor : BlockGetter {
      val blocks = HashMap<core.BlockPos, block.state.BlockState>()
      val entities = ArrayList<entity.Entity>()
      fun setBlockAndUpdate(pos: core.BlockPos, state: block.state.BlockState) = blocks.put(pos, state)
      fun addFreshEntity(entity: world.entity.Entity) = entities.add(entity)
      /**
       * Matches entities only by whether their position point lies inside the box. Minecraft tests
       * whether each entity's bounding box intersects the area.
       */
      fun <T : entity.Entity> getEntitiesOfClass(type: Class<T>, area: phys.AABB) = entities.filterIsInstance(type).filter { area.contains(it.position) }
    }
    open class Level(val isClientSide: Boolean = false) : LevelAccessor()
    object block {
      open class Block(properties: state.BlockBehaviour.Properties) : state.BlockBehaviour() {
        open fun getStateForPlacement(blockPlaceContext: world.item.context.BlockPlaceContext): state.BlockState? = defaultBlockState()
        open fun destroy(levelAccessor: LevelAccessor, blockPos: core.BlockPos, blockState: state.BlockState) {}
      }
      object Blocks {
        val AIR = Block(state.BlockBehaviour.Properties())
      }
      object state {
        abstract class BlockBehaviour {
          val stateDefinition = StateDefinition.Builder<Block?, BlockState?>(this as Block).also { createBlockStateDefinition(it) }
          private var defaultState = stateDefinition.any()
          protected open fun createBlockStateDefinition(builder: StateDefinition.Builder<Block?, BlockState?>) {}
          /**
           * The default here is null. Minecraft's default shape is a full block.
           */
          protected open fun getShape(blockState: BlockState, blockGetter: BlockGetter, blockPos: core.BlockPos, collisionContext: phys.shapes.CollisionContext): phys.shapes.VoxelShape? = null
          /**
           * The default here is null. Minecraft's default result is PASS.
           */
          protected open fun useWithoutItem(blockState: BlockState, level: Level, blockPos: core.BlockPos, player: entity.player.Player, blockHitResult: phys.BlockHitResult): InteractionResult? = null
          protected fun registerDefaultState(state: BlockState) { defaultState = state }
          fun defaultBlockState() = defaultState
          class Properties {
            fun noOcclusion() = this
          }
          open class BlockStateBase(val owner: Block) {
            fun getShape(level: BlockGetter, pos: core.BlockPos) = owner.getShape(this as BlockState, level, pos, phys.shapes.CollisionContext())
            fun useWithoutItem(level: Level, player: entity.player.Player, hit: phys.BlockHitResult) = owner.useWithoutItem(this as BlockState, level, hit.pos, player, hit)
          }
        }
        data class BlockState(val block: Block, val values: Map<properties.EnumProperty<*>, Any>) : BlockBehaviour.BlockStateBase(block) {
          fun <T : Any> getValue(property: properties.EnumProperty<T>) = values[property] as T
          fun <T : Any, V : T> setValue(property: properties.EnumProperty<T>, value: V) = copy(values = values + (property to value))
        }
        class StateDefinition<O, S> {
          class Builder<O, S>(val owner: O) : ArrayList<properties.EnumProperty<*>>() {
            fun any() = BlockState(owner as Block, associateWith { it.values[0] })
          }
        }
        object properties {
          class EnumProperty<T : Any>(val values: List<T>)
          object BlockStateProperties {
            val HORIZONTAL_FACING = EnumProperty(listOf(NORTH, SOUTH, WEST, EAST))
          }
        }
      }
    }
    object storage {
      class TagValueOutput(val tag: nbt.CompoundTag) {
        fun buildResult() = tag
        companion object {
          fun createWithoutContext(problemReporter: util.ProblemReporter) = TagValueOutput(nbt.CompoundTag())
        }
      }
    }
  }
  object phys {
    data class Vec3(val x: Double, val y: Double, val z: Double) {
      fun add(d: Double) = add(d, d, d)
      fun add(dx: Double, dy: Double, dz: Double) = Vec3(x + dx, y + dy, z + dz)
    }
    data class AABB(val min: Vec3, val max: Vec3) {
      fun contains(v: Vec3) = v.x in min.x..<max.x && v.y in min.y..<max.y && v.z in min.z..<max.z
      companion object {
        fun unitCubeFromLowerCorner(v: Vec3) = AABB(v, v.add(1.0))
      }
    }
    class BlockHitResult(val pos: core.BlockPos)
    object shapes {
      class CollisionContext
      data class VoxelShape(val boxes: List<AABB>)
      object Shapes {
        fun box(x1: Double, y1: Double, z1: Double, x2: Double, y2: Double, z2: Double) = VoxelShape(listOf(AABB(Vec3(x1, y1, z1), Vec3(x2, y2, z2))))
        fun block() = box(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)
        fun or(first: VoxelShape, vararg others: VoxelShape) = VoxelShape(first.boxes + others.flatMap { it.boxes })
        fun rotateHorizontal(shape: VoxelShape) = sequenceOf(NORTH, EAST, SOUTH, WEST).zip(generateSequence(shape) { turned ->
          VoxelShape(turned.boxes.map { AABB(Vec3(1 - it.max.z, it.min.y, it.min.x), Vec3(1 - it.min.z, it.max.y, it.max.x)) })
        }).toMap()
      }
    }
  }
}

fun main() {
  val level = server.level.ServerLevel()
  val pos = core.BlockPos(0, 64, 0)
  val pigs = List(2) { world.entity.Mob(world.entity.EntityType("pig"), level).apply { isNoAi = true; teleportTo(0.5, 64.0, 0.5); level.addFreshEntity(this) } }
  pigs[1].apply { addEffect(NewInBox.figurine()); addEffect(world.effect.MobEffectInstance(world.effect.MobEffects.FIRE_RESISTANCE, -1)); setSharedFlagOnFire(true) }
  val place = { NewInBox.BOX_ITEM.place(world.item.context.BlockPlaceContext(level, pos, EAST)) }
  place()
  val player = world.entity.player.Player(level, false)
  for (user in listOf(player, player, world.entity.player.Player(world.level.Level(true), true))) {
    for (side in setOf(user.level, level)) level.blocks[pos]!!.useWithoutItem(side, user, world.phys.BlockHitResult(pos))
    level.entities.forEach { (it as? world.entity.LivingEntity)?.tick() }
    println("${user.position} ${user.yRot} ${user.effects.map { it.value().modifiers }} ${user.inventory.map { it[NewInBox.BOX_ENTITY] }}")
  }
  place()
  level.blocks[pos]!!.run { block.destroy(level, pos, this) }
  println(pigs[1].run { "$isNoAi $ambientSoundTime $onFire ${effects.size}" })
}
