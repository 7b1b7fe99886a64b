package cloud.prirolix.spark.filter.persisted

import cloud.prirolix.spark.filter.core.Filter
import cloud.prirolix.spark.writer.FilterPersistedReflectionUtils

import scala.reflect.runtime.{universe => ru}
import org.apache.commons.lang3.builder.EqualsBuilder

/**
  * The node of a filter
  * @param Id The Id of the node. It should be unique in the tree
  * @param Name The Name of the node
  * @param Parents The nodes feeding its ouput to this node
  * @param Type Type of the node
  * @param Props Properties of the node. By default x=0, y=0
  */
abstract class FilterPersisted(val Id: BigInt, val Name: String, val Type: String, val Parents: Seq[BigInt],
                               val Props: Map[String, String] = Map("x" -> "0", "y" -> "0")) {

  /**
   * Nodes are equal when their Ids are equal, even if names, parents or properties differ. Use
   * LogicalEquals to compare content.
   */
  override def equals(obj: scala.Any): Boolean = {
    if(!obj.isInstanceOf[FilterPersisted])
      return false
    Id.equals(obj.asInstanceOf[FilterPersisted].Id)
  }

  override def hashCode(): Int = {
    Id.hashCode()
  }

  /**
    * The previous nodes
    */
  def ParentNodes = Parents

  /**
    * convert to the actual filter object
    */
  def ToFilter(): Filter

  def WriteTo(writer: FilterPersistedWriter): Iterable[Unit] = {
    val accessors = getPropertyAccessors
    val instanceMirror = ru.runtimeMirror(classOf[FilterPersisted].getClassLoader).reflect(this)
    // Parents is also a public getter, so the parent list is written under both "ParentNodes" and
    // "Parents".
    writer.write("ParentNodes", ParentNodes)

    accessors map { acc =>
      val key = acc.name.toString
      val value = instanceMirror.reflectMethod(acc).apply()
      // Null properties are skipped. Any other type outside the cases below throws.
      if(value != null)
        value match {
          case s: String => writer.write(key, s)
          case i: Int => writer.write(key, i)
          case b: BigInt => writer.write(key, b)
          case l: Seq[_] => writer.write(key, l)
          case m: Map[_, _] => writer.write(key, m)
          case _ => throw new Exception("The data type " + value.getClass + " for the property " + key + " cannot be supported")
        }
    }
  }

  // Public getters of the concrete class, cached per class name
  private def getPropertyAccessors: Iterable[ru.MethodSymbol] = {
    // Computed once per class name and reused for every instance of that class.
    FilterPersistedReflectionUtils.persistedFilterPropertyAccessors.getOrElseUpdate(this.getClass.getName, {
      ru.runtimeMirror(classOf[FilterPersisted].getClassLoader).classSymbol(this.getClass).toType.members.collect {
        case m: ru.MethodSymbol if m.isGetter && m.isPublic => m
      }
    })
  }

  def LogicalEquals(another: FilterPersisted): Boolean = {
    val rm = ru.runtimeMirror(classOf[FilterPersisted].getClassLoader)
    val accessors = getPropertyAccessors
    val instanceMirrorLeft = rm.reflect(this)
    val instanceMirrorRight = rm.reflect(another)
    val equalsBuilder = new EqualsBuilder()

    accessors map { acc =>
      val valueLeft = instanceMirrorLeft.reflectMethod(acc).apply()
      val valueRight = instanceMirrorRight.reflectMethod(acc).apply()
      // If only the right value is null, no typed case matches and the last case throws.
      if(valueLeft == null)
        equalsBuilder.append(valueLeft, valueRight)
      else
        (valueLeft, valueRight) match {
          // BigInt properties, including Id, always count as equal.
          case (_: BigInt, _: BigInt) => equalsBuilder.append(true, true)
          case (l: String, r: String) => equalsBuilder.append(l, r)
          case (l: Int, r: Int) => equalsBuilder.append(l, r)
          case (l: Seq[_], r: Seq[_]) => {
            equalsBuilder.append(l.size, r.size)
            // Only the first element is checked. BigInt lists are compared by size alone, and
            // other lists as sets, so order and duplicates are ignored.
            if(l.nonEmpty && !l.head.isInstanceOf[BigInt]) {
              equalsBuilder.append(l.toSet == r.toSet, true)
            }
          }
          case (l: Map[_, _], r: Map[_, _]) => equalsBuilder.append(l.toSet == r.toSet, true)
          case _ => throw new Exception("The data type " + valueLeft.getClass + " for the property " + acc.name.toString + " cannot be supported")
        }
    }

    equalsBuilder.isEquals
  }
}
