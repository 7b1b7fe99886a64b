/*
 * Wraps the context service's DAG context endpoints: creating and deleting owned contexts, locking
 * one for the user, committing, creating application-group and scenario roots, and reading root
 * contexts. Every read helper below calls getRoot, so each call issues a fresh request and filters
 * the whole root list on the client side. No results are kept between calls.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.DAGContext;
import com.tellario.core.model.context.DAGContextType;
import com.tellario.core.model.context.versioning.CommitPacketVO;
import com.tellario.spark.model.context.versioning.UserChangeSetDisplayContextLock;
import com.tellario.spark.model.context.versioning.Version;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;

public class DAGContextClient extends WebClient {

    /**
     * Defaults to using the proxy.
     */
    public DAGContextClient() {
        this(true);
    }

    public DAGContextClient(boolean useProxy) {
        super(WebBaseUrl.CONTEXT_APP_BASE_PATH, useProxy);
    }

    public long createOwnedInternal(DAGContext dagContext) {
        String url = "/dag-context/owned/internal";
        return postUrl(url, dagContext, Long.class).getOutput();
    }

    public long deleteOwned(Long displayContextId) {
        String url = "/dag-context/owned/{displayContextId}";
        // The id fills the {displayContextId} path template, and the Long reply from the DELETE is
        // returned.
        return deleteUrl(url, Long.class, getSinglePathParam("displayContextId", displayContextId), null).getOutput();
    }

    public long lockContext(long dagContextId) {
        String url = "/user/lock-context";
        // The lock request body carries only the context id: the given dagContextId is sent as its
        // displayContextId.
        UserChangeSetDisplayContextLock.UserLockVO userLockVO = new UserChangeSetDisplayContextLock.UserLockVO();
        userLockVO.setDisplayContextId(dagContextId);
        return postUrl(url, userLockVO, Long.class, null, null).getOutput();
    }

    public int commit(CommitPacketVO commitPacketVO) {
        String url = "/dag-context/commit";
        return postUrl("/dag-context/commit", commitPacketVO, Integer.class).getOutput();
    }

    public Version createAGRoot(DAGContext dagContext) {
        String url = "/dag-context/ag-root";
        return postUrl("/dag-context/ag-root", dagContext, Version.class).getOutput();
    }

    public Version createScenarioRoot(DAGContext dagContext) {
        String url = "/dag-context/scenario-root";
        return postUrl("/dag-context/scenario-root", dagContext, Version.class).getOutput();
    }

    public List<DAGContext> getRoot() {
        return getRoot(null);
    }

    public List<DAGContext> getRoot(Long versionId) {
        String url = "/dag-context/root";
        MultivaluedMap<String, String> queryParam = null;
        // Null, zero and negative ids all send no versionId parameter, so getRoot(0L) fetches the
        // same list as getRoot(). An id of 42 adds versionId=42 to the query.
        if (versionId != null && versionId > 0) {
            queryParam = getSingleQueryParam("versionId", versionId.longValue());
        }
        // The anonymous GenericType subclass keeps List<DAGContext> at runtime, so the JSON array
        // is read as typed elements.
        return getGenericUrl("/dag-context/root", new GenericType<List<DAGContext>>() {
        }, null, queryParam).getOutput();
    }

    public DAGContext getSolutionPackage(long solutionPackageId) {
        List<DAGContext> contextList = getRoot();
        // findAny().get() throws NoSuchElementException when no root context has the given id.
        // Because getRoot() is called with no argument, no versionId is sent.
        return contextList.stream().filter(ctx -> ctx.getId() == solutionPackageId).findAny().get();
    }

    public List<DAGContext> getApplicationGroups() {
        List<DAGContext> contextList = getRoot();

        // Keeps only ROOT_APP_GROUP contexts; getDataProjects below uses the same pattern for
        // ROOT.
        return contextList.stream().filter(ctx -> ctx.getDagContextType() == DAGContextType.ROOT_APP_GROUP)
                .collect(Collectors.toList());
    }

    public List<DAGContext> getDataProjects() {
        List<DAGContext> contextList = getRoot();

        return contextList.stream().filter(ctx -> ctx.getDagContextType() == DAGContextType.ROOT)
                .collect(Collectors.toList());
    }

    public DAGContext getDataProjectById(long rootDagContextId) {
		List<DAGContext> dagContexts = getDataProjects().stream()
                                    .filter(dataProject -> dataProject.getId() == rootDagContextId)
                                    .collect(Collectors.toUnmodifiableList());

		// The assert runs only when assertions are enabled. Otherwise an unmatched id makes get(0)
		// throw IndexOutOfBoundsException, and duplicate ids return the first match. Each call
		// refetches the full root list.
		assert dagContexts.size() == 1;
		return dagContexts.get(0);
    }

    public DAGContext getApplicationGroupById(long rootDagContextId) {
		List<DAGContext> dagContexts = getApplicationGroups().stream()
                .filter(applicationGroup -> applicationGroup.getId() == rootDagContextId)
                .collect(Collectors.toUnmodifiableList());

		// Same rule as getDataProjectById, applied to ROOT_APP_GROUP contexts.
		assert dagContexts.size() == 1;
		return dagContexts.get(0);
    }

}
