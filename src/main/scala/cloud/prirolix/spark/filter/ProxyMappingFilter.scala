/*
 * Runs another flow in place of this one. It reads the target's id from proxyOptions and looks up
 * that flow. It refuses a target that is itself a proxy. It then executes the target, passing a
 * flag that decides whether the target's child flows run too.
 */
package cloud.prirolix.spark.filter

import cloud.prirolix.spark.filter.core.{Flow, FlowFilter}
import cloud.prirolix.spark.persistence.filter.CurrentFilterService
import com.tellario.core.model.{ErrorCodeConstants, ErrorCodes}

class ProxyMappingFilter(id: BigInt,
                         name: String,
                         private[spark] val proxyOptions: Map[String, String],
                         private[spark] val parentFlows: Seq[Flow]) extends FlowFilter(id, name, parentFlows) {
  override def ParentNodes: Seq[Flow] = Parents

  override def executeInternal(): Unit = {
    // Map apply throws if any of these option keys is missing.
    val ProxiedToRootDAGContextId = proxyOptions("ProxiedToRootDAGContextId")
    val ProxiedToDisplayContextId = proxyOptions("ProxiedToDisplayContextId")
    val ProxiedToMappingId = proxyOptions("ProxiedToMappingId")
    val isExecuteProxiedChildFlows = proxyOptions("IsExecuteProxiedChildFlows")

    // toLong throws on a non-numeric id.
    val proxiedFlow = CurrentFilterService.getAs[Flow](BigInt(ProxiedToMappingId.toLong))

    // a proxy must not point at another proxy
    proxiedFlow match {
      case _: ProxyMappingFilter => throw ErrorCodes.prepareException(ErrorCodeConstants.PROXY_TO_ANOTHER_PROXY_MAPPING_IS_FORBIDDEN)
      case _ =>
    }

    // toBoolean accepts "true" or "false" in any letter case and throws on anything else.
    val isExecuteProxiedChildFlowsBoolean = isExecuteProxiedChildFlows.toBoolean
    proxiedFlow.execute(isExecuteProxiedChildFlowsBoolean)
  }
}
