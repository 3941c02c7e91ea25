/*
 * An SDK whose content comes from a Git repository, with status HEAD until a local checkout is
 * registered and READY afterwards. The header-only constructor looks up an environment entry keyed
 * by SDK name and version and, when it exists, takes its value as the local path. importFromGit
 * clones the chosen branch or label into a directory, registers the new path between two
 * stateChange calls, and then persists the imported SDK list.
 */
package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.ISDK;
import com.elnerix.s32ds.cross.sdk.SDKHeader;
import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.elnerix.s32ds.cross.sdk.SDKUtils;
import com.elnerix.s32ds.cross.sdk.TCHolder;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.swt.widgets.Shell;

public class GitSDK extends StorableSDK {

    protected String localPath = null;
    protected ISDK.STATUS gitstate = null;

    public GitSDK(SDKHeader head) {
        super(head, new TCHolder(null), null, null);
        this.gitstate = ISDK.STATUS.HEAD;
        IEnvironment en = SDKSupportPlugin.getEnvironment(getName(), getVersion());
        if (en.exists()) {
            localPath = en.getValue();
            // A null result from setLocalPath marks the SDK READY; any other result leaves it at
            // HEAD.
            this.gitstate = setLocalPath(localPath, null) == null ? ISDK.STATUS.READY : ISDK.STATUS.HEAD;
        }
        this.type = ISDK.TYPE.GIT;
    }

    public GitSDK(SDKHeader head, TCHolder root, IFilterOptions filterOptions, TCHolder[] hs) {
        super(head, root, filterOptions, hs);
        // This constructor sets READY directly, without consulting the environment or a local
        // path.
        this.gitstate = ISDK.STATUS.READY;
        this.type = ISDK.TYPE.GIT;

    }

    @Override
    public ISDK.STATUS getStatus() {
        return gitstate;
    }

    public String getGitPath() {
        return this.head.gitpath;
    }

    public String getGitBranch() {
        return this.head.gitbranch == null ? "" : this.head.gitbranch;
    }

    public String getGitLabel() {
        return this.head.gitlabel == null ? "" : this.head.gitlabel;
    }

    @Override
    public IEnvironment getEnv() {
        return SDKSupportPlugin.getEnvironment(getName(), getVersion());
    }

    public static void importFromGit(GitSDK sdk, File target, IProgressMonitor monitor, Shell shell)
            throws InvalidRemoteException, TransportException, GitAPIException, IOException, SDKLoadException,
            TransformerException, ParserConfigurationException {
        String branch = sdk.getGitBranch();
        String label = sdk.getGitLabel();
        // A non-empty label overrides the branch, and with neither set the clone uses "master",
        // e.g. branch "dev" with label "v1" clones "v1".
        if (null != label && !label.isEmpty()) {
            branch = label;
        }
        if (null == branch || branch.isEmpty()) {
            branch = "master";
        }

        // An existing directory is deleted first because JGit refuses to clone into a non-empty
        // directory.
        if (target.isDirectory()) {
            SDKUtils.rmdir(target);
            target.delete();
        }
        Git.cloneRepository().setURI(sdk.getGitPath()).setBranch(branch).setDirectory(target)
                .setProgressMonitor(new GitProgressMonitor(monitor)).call().close();

        // setLocalPath runs between the before and after stateChange notifications with mode 4,
        // and the null result rule decides READY or HEAD.
        sdk.stateChange(4, false, null, target.getAbsolutePath());
        sdk.gitstate = sdk.setLocalPath(target.getAbsolutePath(), shell) == null ? ISDK.STATUS.READY : ISDK.STATUS.HEAD;
        sdk.stateChange(4, true, null, target.getAbsolutePath());
        // Persists the list so loadImportSDKs can restore this SDK later.
        ImportSDK.storeImportSDKs();

    }
}
