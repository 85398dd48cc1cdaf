/*
 * Loads a JNI shared library into the running JVM. It first copies a prebuilt library for the
 * current architecture from the classpath into a fresh temp directory. If there is none, it copies
 * the matching source there and builds it with gcc before calling System.load. compile builds the
 * gcc command line from the JDK include paths, the caller's flags, library paths and libraries,
 * and forwards gcc's output to the given streams while it waits.
 */
package eu.elsavel.gnu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GccTools
{
	/**
	 * Loads &lt;path&gt;/lib&lt;name&gt;-&lt;os.arch&gt;.so from the classpath, or else
	 * compiles &lt;path&gt;/&lt;name&gt;.cpp from the classpath with gcc and loads that.
	 * 
	 * @return false when there is neither a library nor a source, or gcc fails.
	 * */
	public static boolean loadArchDependSharedJavaLibraryOrCompileAndLoad(String path, String name, String[] libs, String[] libraryPaths, String[] flags, PrintStream out, PrintStream err)
	{
		// os.arch makes the name differ per CPU; for example, name "foo" on amd64 gives
		// libfoo-amd64.so.
		String libName = "lib"+name+"-"+System.getProperty("os.arch")+".so";
		try
		{
			File dir = Files.createTempDirectory(name).toFile();
			// deleteOnExit deletes in reverse order of registration, so the directory is
			// registered first and its files are deleted before it.
			dir.deleteOnExit();
			File lib = new File(dir, libName);
			lib.deleteOnExit();
			
			if(!copyResource(path+"/"+libName, lib))
			{
				File src = new File(dir, name+".cpp");
				src.deleteOnExit();
				
				if(!copyResource(path+"/"+name+".cpp", src) || 0 != compile(src, lib, libs, libraryPaths, flags, out, err))
				{
					return false;
				}
			}
			
			System.load(lib.getAbsolutePath());
			return true;
		}
		catch(IOException | InterruptedException e)
		{
			e.printStackTrace(err);
			return false;
		}
	}
	
	protected static boolean copyResource(String resource, File to) throws IOException
	{
		try(InputStream in = GccTools.class.getClassLoader().getResourceAsStream(resource))
		{
			if(null == in)
			{
				return false;
			}
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
	}
	
	protected static int compile(File src, File lib, String[] libs, String[] libraryPaths, String[] flags, PrintStream out, PrintStream err) throws IOException, InterruptedException
	{
		String include = System.getProperty("java.home")+"/include";
		List<String> cmd = new ArrayList<>(Arrays.asList("gcc", "-shared", "-fPIC", "-I"+include, "-I"+include+"/linux"));
		addAll(cmd, "", flags);
		cmd.addAll(Arrays.asList("-o", lib.getAbsolutePath(), src.getAbsolutePath()));
		addAll(cmd, "-L", libraryPaths);
		addAll(cmd, "-l", libs);
		
		Process p = new ProcessBuilder(cmd).start();
		// stdout is drained on a second thread while this one drains stderr, so neither pipe fills
		// and blocks gcc; join lets all output arrive before the exit code is read.
		Thread t = new Thread(() -> copy(p.getInputStream(), out));
		t.start();
		copy(p.getErrorStream(), err);
		t.join();
		return p.waitFor();
	}
	
	protected static void addAll(List<String> cmd, String prefix, String[] args)
	{
		if(null != args)
		{
			for(String a:args)
			{
				cmd.add(prefix+a);
			}
		}
	}
	
	protected static void copy(InputStream in, PrintStream to)
	{
		try(InputStream is = in)
		{
			is.transferTo(to);
		}
		catch(IOException e)
		{
			e.printStackTrace(to);
		}
	}
}
