package com.bradato.curatorshim;

import org.apache.zookeeper.CreateMode;

/**
 * The part of Curator's create builder the platform uses, after any TTL is set.
 */
public interface CreateBuilderMainShim {

  /**
   * Creates missing parent nodes as persistent nodes.
   */
  CreateBuilderMainShim creatingParentsIfNeeded();

  /**
   * @param mode the mode of the node; a TTL needs PERSISTENT_WITH_TTL or
   *        PERSISTENT_SEQUENTIAL_WITH_TTL
   */
  CreateBuilderMainShim withMode(CreateMode mode);

  /**
   * Creates the node with the framework's default data.
   *
   * @return the path created
   */
  String forPath(String path) throws Exception;

  /**
   * @return the path created
   */
  String forPath(String path, byte[] data) throws Exception;
}
