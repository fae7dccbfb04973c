package com.bradato.service;

import com.bradato.sdk.esb.DefaultEndpoints;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * The platform singleton knows details of the Aie instance running in the current JVM.
 * These core values such as the node name and project name are used in locating Curator facades
 * that can in turn find persistent resources such as the current project's port number or base
 * directory.
 */
public final class Platform {
	
	/*
	 * Default values used until other values are set.
	 */
	
	/**
	 * Default environment name ( level below project name ).
	 */
	public static final String DEFAULT_PROJECT_ENVIRONMENT_NAME = "default";
	/**
	 * The default project name is the same string as the default environment name, "default".
	 */
	private static final String DEFAULT_PROJECT_NAME = DEFAULT_PROJECT_ENVIRONMENT_NAME;
	private static final String DEFAULT_NODE_NAME = "local";
	public static final String DEFAULT_HOST = "127.0.0.1";  // the loopback
	public static final String LOCALHOST = "localhost";

	// names of zookeeper resource locations
	private static final String DATADIR = "/datadir";  // The base directory for data files
	private static final String PERFMON = "/perfmon";
	private static final String STORE = "/store";
	public static final String INDEX = "/indexes";
	public static final String DICTIONARY = "/dictionaries";
	private static final String BASEPORT = "/baseport";
	public static final String HADOOP = "/hadoop";
	/**
	 * PROJECTS and NODES carry slashes on both ends so a plain name can follow. Example: bradato +
	 * /projects/ + p1 + /nodes/ + local gives bradato/projects/p1/nodes/local.
	 */
	public static final String PROJECTS = "/projects/";
	public static final String NODES = "/nodes/";
	public static final String MODE = "/mode";
	public static final String FT = "/faultTolerant";
	public static final String SERVICES = "/services";
	
	public static final Platform instance = new Platform();
	
	/**
	 * Platform has no public constructor. There can be only one.
	 */
	private Platform() {
		// nothing
	}

	// Namespace levels for curator lookups.
	private enum Level {
		ZooRoot, // the null namespace
		AieRoot, // the bradato namespace
		Project, // ends at the name of the current project (and environment, if not default)
		Node, // ends at the name of the current node
		Store, 
		Perfmon,
		Index,
		Dictionary, 
		Hadoop
	}

	/*
	 * Mode exists at the project namespace and simply tells the app whether the current
	 * project is distributed or not.
	 */
	public enum Mode {Clustered, Unclustered, Test, Unset};
	private String projectEnvironment = DEFAULT_PROJECT_ENVIRONMENT_NAME;
	private String projectName = DEFAULT_PROJECT_NAME;
	private String nodeName =  DEFAULT_NODE_NAME;
	private String host = DEFAULT_HOST; // host the AIE is running on. Used by clients to reach servers.
	private String projectChecked = null;

	// cached parameters
	private Boolean faultTolerant = null;


	/**
	 * Returns the project path, including the curator namespace.
	 *
	 * @return the project path
	 */
	public String projectRootPath() {
		return projectRootPath(projectName, projectEnvironment);
	}


	/**
	 * Returns the project path, including the curator namespace.
	 *
	 * @return the project path
	 */
	private static String projectRootPath(String projectName, String projectEnvironment) {
		// Calling this creates and starts the shared framework on first use. Example: project p1
		// with environment qa gives bradato/projects/p1/qa. With environment "default", the path
		// ends at p1.
		CuratorFramework aieRoot = CuratorHelper.instance();
		String proot = aieRoot.getNamespace() + PROJECTS + projectName;
		if(projectEnvironment != null && !DEFAULT_PROJECT_ENVIRONMENT_NAME.equals(projectEnvironment)) {
			proot += "/" + projectEnvironment;
		}
		return proot;
	}

	/**
	 * Returns a curator namespaced to the given level.
	 */
	private CuratorFramework cf(Level level) {
		return cf(level, false);
	}
	
	private CuratorFramework cf(Level level, boolean complainIfNoProject) {
		CuratorFramework aieRoot = CuratorHelper.instance();
		// The null namespace is the root of the connection string, which is its chroot if one is
		// given.
		CuratorFramework root = aieRoot.usingNamespace(null);

		/*
		 * Levels below the bradato root require a project name.
		 */
		String ns = aieRoot.getNamespace();
		// Every level except ZooRoot and AieRoot needs a project name. That includes Hadoop, even
		// though its path does not use one.
		if (level != Level.ZooRoot && level != Level.AieRoot) {
			if (projectName == null) {
				throw new IllegalStateException("Platform project name not set");
			}
		}
		switch (level) {
		case Node:
			if (nodeName == null) {
				throw new IllegalStateException("Platform node name not set");
			}

			return aieRoot.usingNamespace(projectRootPath() + NODES + nodeName);
		case Project:
			// This path is relative to the bradato namespace, so the check looks at
			// bradato/projects/p1[/env]. It runs only when complainIfNoProject is true, and the
			// builder may allow a missing project.
			String pRelativePath = PROJECTS + projectName;
			if(projectEnvironment != null && !DEFAULT_PROJECT_ENVIRONMENT_NAME.equals(projectEnvironment)) {
				pRelativePath += "/" + projectEnvironment;
			}
			// A NoDeployedProjectException thrown here is caught below. Callers therefore see it
			// as the cause of an IllegalStateException.
			try {
				if (complainIfNoProject && aieRoot.checkExists().forPath(pRelativePath) == null 
						&& !CuratorHelper.curatorFrameworkBuilder().allowProjectlessServices()) {
					throw new NoDeployedProjectException("No project path " + projectRootPath() + " - the project was not deployed");
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			
			return aieRoot.usingNamespace(projectRootPath());
		case AieRoot:
			return aieRoot;
		case ZooRoot:
			return root; // This is / or /chroot 
		case Store:
			return aieRoot.usingNamespace(projectRootPath() + STORE);
		case Index:
			return aieRoot.usingNamespace(projectRootPath() + INDEX);
		case Dictionary:
			return aieRoot.usingNamespace(projectRootPath() + DICTIONARY);
		case Perfmon:
			return aieRoot.usingNamespace(projectRootPath() + PERFMON);			
		case Hadoop:
			// Not project-scoped: this always resolves to bradato/hadoop.
			return aieRoot.usingNamespace(ns + HADOOP);
		default:
			throw new IllegalArgumentException("Framework level " + level + " not supported");

		}
	}

	private String string(String path, Level level) {
		try {
			// A missing node gives null. Other failures are rethrown unchecked.
			return new String(cf(level).getData().forPath(path), "UTF-8");
		} catch(KeeperException.NoNodeException ex) {
			return null;
		} catch (Exception re) {
			throw re instanceof RuntimeException ? (RuntimeException)re : new RuntimeException(re);
		}
	}

	private void setString(String path, String val, Level level) {
		setString(path, val, cf(level));

	}

	private void setString(String path, String val, CuratorFramework cf) {
		try{
			// Between the existence check and create, another writer may create the node first.
			// The NodeExistsException is then ignored, and that writer's value stays.
			if (cf.checkExists().forPath(path) != null) {
				cf.setData().forPath(path, val.getBytes("UTF-8"));
			} else {
				cf.create().forPath(path, val.getBytes("UTF-8"));
			} }
	    catch(KeeperException.NodeExistsException e) {
	    	// another writer created the node first
	    } catch (Exception re) {
	            throw re instanceof RuntimeException ? (RuntimeException)re : new RuntimeException(re);
	        }
	}


	public Mode mode() {
		try {
			String m = string(MODE, Level.Project);
			// A stored value must match a Mode constant exactly, or valueOf throws
			// IllegalArgumentException. A missing node means Unset.
			return m == null ? Mode.Unset : Mode.valueOf(m);
		} catch (Exception re) {
			throw re instanceof RuntimeException ? (RuntimeException)re : new RuntimeException(re);
		}

	}

	public boolean isFaultTolerant() {
	    if (faultTolerant != null) {
	        return faultTolerant;
	    }
	    try {
	        String m = string(FT, Level.Project);
	        // A missing node reads as false. Only "true", in any letter case, gives true.
	        return m == null ? false : Boolean.valueOf(m);
	    } catch (Exception re) {
	        throw re instanceof RuntimeException ? (RuntimeException)re : new RuntimeException(re);
	    }

	}
	public void setMode(Mode mode) {
		setString(MODE, mode.name(), Level.Project);
	}
	
	public void setFaultTolerant(boolean ft) {
	    faultTolerant = ft;
	    setString(FT, Boolean.toString(ft), Level.Project);
	}

	/** 
	 * Returns the default baseport which is listed in zookeeper for the platform's
	 * current node or the system property bradato.baseport if there is 
	 * (1) no connection info for zookeeper or (2) no usable result for the node name.
	 * @return the assumed baseport 
	 */
	public int baseport() {
		String bp = null;

		// With no connection info, zookeeper is never touched. Any runtime failure reading the
		// node also falls back. Example: no info and no bradato.baseport property gives 17000. A
		// non-numeric value makes parseInt throw.
		if (CuratorHelper.getConnectionInfo(false) != null) {
			try {
				bp = string(BASEPORT, Level.Node);
			} catch (RuntimeException ex) {
				// let nulls fall thru to bp.default
			}
		}

		if (bp == null) {
			bp = System.getProperty("bradato.baseport", "17000");
		}

		return Integer.parseInt(bp);
	}

	/**
	 * @return the baseport reserved for the store
	 */
	public int storeBaseport() {
		// There is no fallback here. A missing node makes string() return null, and parseInt(null)
		// throws NumberFormatException.
		return Integer.parseInt(string(BASEPORT, Level.Store));
	}

	/**
	 * @return the baseport reserved for PERFMON services and data collection
	 */
	public int perfmonBaseport() {
		return Integer.parseInt(string(BASEPORT, Level.Perfmon));
	}

	/**
	 * Convenience method adding the port's offset to the baseport.
	 * @param port
	 * @return the named port number for this host
	 */
	public int getPort(DefaultEndpoints.Ports port) {
		// Example: baseport 17000 with an offset of 5 gives port 17005.
		return baseport() + port.getOffset();
	}

	/**
	 * Returns the project data directory stored in zookeeper for the current project,
	 * or "target" if none is set.
	 *
	 * @return the data directory
	 */
	public String getProjectDataDirectory() {
		String res = string(DATADIR, Level.Project);

		if(res == null) {
			// A relative path, so it is resolved against the process working directory.
			res = "target";
		}

		return res;
	}

	public void setProjectDataDirectory(String dataDir) {
		setString(DATADIR, dataDir, Level.Project);
	}


	public String getProjectName() {
		return projectName;
	}

	/**
	 * @return the project environment name
	 */
	public String getProjectEnvironment() {
		return projectEnvironment;
	}

	/**
	 * Project namespace. The project/environment names form the root of the curator so that /services is really 
	 * /bradato/projects/projectname[/projectEnv]/services. Fails if the project path
	 * does not exist and the builder does not allow projectless services.
	 *
	 * @return curator that uses the current project's zookeeper namespace
	 */
	public CuratorFramework getProjectCurator() {
		// Besides the normal project checks, a missing project path fails with
		// IllegalStateException unless the builder allows projectless services.
		return cf(Level.Project, true);
	}

	/**
	 * A curator rooted at the global (i.e. chroot) level, outside of the <i>/bradato</i> node.
	 *
	 * @return the curator with the null namespace at the level set up by the host ensemble, i.e. the root
	 */
	public CuratorFramework getRootCurator() {
		return cf(Level.ZooRoot);
	}

	/**
	 * This curator has the namespace of <i>/bradato</i> whether you're project-bound
	 * or not, and is relative to the chroot set up in the connection info.
	 *
	 * @return the curator that is using <i>/bradato</i> as its namespace.
	 */
	public CuratorFramework getAieRootCurator() {
		return cf(Level.AieRoot);
	}

	/**
	 * This curator sits in a <i>/bradato/projects/projectname[/projectEnv]/indexes</i> namespace.
	 * WARNING: This curator does not auto-update with the curator it's built on,
	 * so caution is advised in holding it for a lifetime.
	 *
	 * @return a curator namespaced to the project's index directory
	 */
	public CuratorFramework getIndexCurator() {
		return cf(Level.Index);
	}

	/**
	 * This curator sits in a <i>/bradato/projects/projectname[/projectEnv]/dictionaries</i> namespace.
	 * WARNING: This curator does not auto-update with the curator it's built on,
	 * so caution is advised in holding it for a lifetime.
	 *
	 * @return a curator namespaced to the project's dictionaries directory
	 */
	public CuratorFramework getDictionaryCurator() {
		return cf(Level.Dictionary);
	}


	/**
	 * This curator sits in the <i>/bradato/hadoop</i> namespace.
	 * WARNING: This curator does not auto-update with the curator it's built on,
	 * so caution is advised in holding it for a lifetime.
	 *
	 * @return a curator namespaced to the hadoop directory
	 */
	public CuratorFramework getHadoopCurator() {
		return cf(Level.Hadoop);
	}

	/**
	 * Set the project name. This is used to dispatch all project-sensitive
	 * curator operations.
	 *
	 * @param projectName the name of the current project
	 */

	public void setProjectName(String projectName) {
		this.projectName = projectName;
		// projectChecked is cleared only when the new name is non-null and differs from it.
		// Setting null leaves it untouched.
		if (projectName != null && !projectName.equals(projectChecked)) {
			projectChecked = null;
		}
	}

	/**
	 * Set project environment name.
	 * @param projectEnvironment project environment name
	 */
	public void setProjectEnvironment(String projectEnvironment) {
		if(projectEnvironment == null) {
			// Null maps to the default environment, which drops the environment segment from every
			// project path.
			this.projectEnvironment = DEFAULT_PROJECT_ENVIRONMENT_NAME;
		}
		else {
			this.projectEnvironment = projectEnvironment;
		}
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Sets the current node name.
	 *
	 * @param nodeName the node name
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	/**
	 * Sets the baseport for the given node of the given project.
	 * @param nodeName
	 */
	public void setBaseport(String projectName, String projectEnvironment, String nodeName, int baseport) {
		CuratorFramework root = cf(Level.AieRoot);
		// Writes under the project, environment and node passed in, not the platform's current
		// ones. A null environment is treated like the default.
		setString(BASEPORT, Integer.toString(baseport), root.usingNamespace(projectRootPath(projectName, projectEnvironment) + NODES + nodeName));
	}


	/**
	 * Sets the store baseport for the given project.
	 *
	 * @param baseport
	 */
	public void setStoreBaseport(String projectName, String projectEnvironment, int baseport) {
		CuratorFramework root = cf(Level.AieRoot);
		setString(BASEPORT, Integer.toString(baseport), root.usingNamespace(projectRootPath(projectName, projectEnvironment) + STORE));
	}

	/**
	 * Sets the perfmon baseport for the given project.
	 *
	 * @param baseport
	 */
	public void setPerfmonBaseport(String projectName, String projectEnvironment, int baseport) {
		CuratorFramework root = cf(Level.AieRoot);
		setString(BASEPORT, Integer.toString(baseport), root.usingNamespace(projectRootPath(projectName, projectEnvironment) + PERFMON));
	}

	/**
	 * @return the current host
	 */
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * Sets the information required to construct zookeeper paths, using defaults
	 * for null values, and clears cached state; does not itself attempt a connection.
	 *
	 */
	public void reset(String prevHost, String prevNodeName, String prevProjectName, String prevEnvName) {
		// Every null falls back to its default, so unlike the setters, reset never leaves a name
		// or host null.
		nodeName = prevNodeName == null ? DEFAULT_NODE_NAME: prevNodeName;
		projectName = prevProjectName == null ? DEFAULT_PROJECT_NAME : prevProjectName;
		projectEnvironment = prevEnvName == null ? DEFAULT_PROJECT_ENVIRONMENT_NAME : prevEnvName;
		host = prevHost == null ? DEFAULT_HOST : prevHost;
		projectChecked = null;
		faultTolerant = null;
	}
}
