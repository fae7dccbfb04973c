package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * Looks at one node of a query tree.
 */
public interface QueryHandler {

  /**
   * @param node a query of the tree
   * @return the query to keep for this node (the node itself, or another), or null for none
   */
  Query handleQuery(Query node);
}
