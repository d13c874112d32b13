/*
 * Ant task that exports the files changed in an SVN repository within a time window. execute sets
 * up DAV access, authenticates, and works out the configured url's path below the repository root.
 * It then calls history to map each changed file path to its change type. writeFile copies added,
 * modified or replaced files from the local project directory into dumpDir and lists every other
 * path in filedel.txt. Ant calls the setters from task attributes before execute; main runs with
 * the field defaults.
 */
package com.daltaza.svn;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * 
 * svn 差量导出工具
 * 
 *
 */
public class SvnClient extends Task {
	// 差量结果存放路径
	private String dumpDir = "D:/temp/svncp";
	// SVN地址	
	private String url = "https://svn-host.example/svn/product/chapter4";
	// 用户名称
	private String user = "svnuser";
	// 密码
	private String password = "<password>";
	// 提交作者
	private String author = "";
	// 项目目录
	private String projectDir = "D:/电子书/spring4.x/wangpan/chapter4";
	 // 起始日期
	private String beginTime = "2018-06-26 00:00:00";
	// 结束日期
	private String endTime = "2018-06-28 00:00:00";

	@Override
	public void execute() throws BuildException {
		try {
			 /*
		     * Set up the DAV library for working with a repository
		     * through the DAV protocol.
		     */
			DAVRepositoryFactory.setup();
			// DAVRepositoryFactory.setup above must run before create, so that the factory can
			// handle http and https urls.
			SVNRepository repository;
			// 通信协议	
			repository = SVNRepositoryFactory.create(SVNURL
					.parseURIEncoded(url));
			// 认证
			// 创建授权
			ISVNAuthenticationManager authManager = SVNWCUtil
					.createDefaultAuthenticationManager(user, password.toCharArray());
			// Every later request, including getRepositoryRoot and log, uses these credentials.
			repository.setAuthenticationManager(authManager);
			System.out.println("用户验证通过....");
			//根路径	
			String root = repository.getRepositoryRoot().toString();
			//相对路径
			String pPath = url.replaceFirst(Pattern.quote(root), "");
		
			
			// Keys are repository-absolute file paths; values are one-letter change types.
			Map<String, String> map = history(repository,author, beginTime, endTime);
		
			System.out.println("写入变更文件....");
			writeFile(pPath, map);
			System.out.println("文件导出成功!");
		} catch (Exception e) {
			e.printStackTrace();
		}

	

	}
	/**
	 * 
	 * 批量导出
	 */
	private void writeFile(String pPath, Map<String, String> map) {
		StringBuilder sb=new StringBuilder();
		StringBuilder failed=new StringBuilder();
		for(Entry<String, String> entry:map.entrySet()){
			String type=entry.getValue();
			// A key "/proj/src/A.java" with pPath "/proj" gives "/src/A.java", which is then
			// appended to both dumpDir and projectDir.
			String _key=entry.getKey().replaceFirst(Pattern.quote(pPath), "");
			if(type.equals("A") || type.equals("M") || type.equals("R")){//修改/新增/替换文件
				// Slashes become the platform separator so that createFolder's
				// lastIndexOf(File.separator) finds the parent directory.
				String toPath=(dumpDir+_key).replace("/", File.separator);
				//文件路径
				String srcPath=projectDir+_key;
				//文件移动(在创建父级目录结构的情况下)
				FileUtil.createFolder(toPath, true);
				// Failed copies are collected rather than stopping the loop, so every other file
				// is still exported.
				if(!FileUtil.copyFile(srcPath, toPath)){
					failed.append(srcPath+"\r\n");
				}
			}else{ //删除的文件
				// Any other type, such as D for a deleted file, is only listed because there is no
				// local file to copy.
				sb.append(_key+"\r\n");
			}
		}
		
		//说明有删除的文件
		String delStr=sb.toString();
		// filedel.txt is written only when at least one path was listed.
		if(!"".equals(delStr)){
			String toFile=(dumpDir+"/filedel.txt").replace("/", File.separator);
			FileUtil.writeFile(toFile, delStr);
		}
		if(failed.length()>0){
			// Thrown after filedel.txt is written; execute catches it along with other exceptions
			// and prints the stack trace.
			throw new BuildException("文件导出失败:\r\n"+failed);
		}
				
	}

	// 设置配置属性
	public void setDumpDir(String dumpDir) {
		this.dumpDir = dumpDir;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setProjectDir(String projectDir) {
		this.projectDir = projectDir;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * No setters are called here, so every field keeps its default value.
	 */
	public static void main(String[] args) throws Exception {
		try {
			SvnClient sc = new SvnClient();
			sc.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs the url's own location ("") from revision 0 to -1, which SVNKit treats as HEAD, with
	 * changed paths included. Entries arrive in ascending order, so a later change to the same
	 * path overwrites the earlier one: a file added and then deleted ends up as D.
	 */
	private static Map<String, String> history(SVNRepository repository, final String author,final String begin,
			final String end) throws ParseException, SVNException {
		System.out.println("正在获取更改代码....");
		final Map<String, String> rtnMap = new HashMap<String, String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		// A string that does not match the yyyy-MM-dd HH:mm:ss pattern throws ParseException
		// before the log request is made.
		final Date beginDt=sdf.parse(begin);
		final Date endDt=sdf.parse(end);
		repository.log(new String[] { "" }, 0, -1, true, true,
				new ISVNLogEntryHandler() {
					@Override
					public void handleLogEntry(SVNLogEntry logEntry)
							throws SVNException {
							// Both bounds are exclusive: a commit at exactly beginDt or endDt is
							// skipped.
							if(logEntry.getDate().after(beginDt) && logEntry.getDate().before(endDt)){
								// An empty author accepts commits by anyone; otherwise the author
								// must match exactly.
								if (!"".equals(author) && author.equals(logEntry.getAuthor())){
									fillResult(logEntry);
								} else if ("".equals(author)) {
									fillResult(logEntry);
								}
							}
					}

					public void fillResult(SVNLogEntry logEntry) {
						Set<Entry<String,SVNLogEntryPath>> entryset = logEntry.getChangedPaths().entrySet();
						for (Entry<String,SVNLogEntryPath> entry : entryset) {
							SVNLogEntryPath entryPath = entry.getValue();
							// Only files are recorded.
							if(entryPath.getKind()==SVNNodeKind.FILE){
								System.err.println(entry.getKey()+"----->"+entryPath.getType());
								// getType returns a char, which is stored as a one-character
								// string to match writeFile's comparisons.
								rtnMap.put(entry.getKey(), String.valueOf(entryPath.getType()));
							}
							
						}
					}
				});
		return rtnMap;
	}

}
