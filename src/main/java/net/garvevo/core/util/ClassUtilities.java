/*
 * Scans every class-path location that holds the package, whether a directory or a jar, and
 * collects the file names directly inside it. Each `.class` file found there is loaded without
 * being initialized. Any class carrying `@ActorType` is then registered with the builder under the
 * annotation's name. Such classes must extend Actor, or `asSubclass` throws a ClassCastException.
 */
package net.garvevo.core.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.garvevo.core.Actor;
import net.garvevo.core.annotation.ActorType;
import net.garvevo.core.config.BaseBuilder;

/**
 * Finds classes on the class path.
 */
public class ClassUtilities {

	/**
	 * Register every class of the package, in a directory or a jar, that is annotated @ActorType.
	 * @param packageName
	 * @param builder
	 */
	public static void getActorClassesFromPackage(String packageName, BaseBuilder builder)
			throws IOException, URISyntaxException, ClassNotFoundException {
		// The same loader both finds the package and loads its classes, so a loader the caller
		// sets on the thread, as the jar test does, is searched too.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String path = packageName.replace('.', '/');
		// `getResources` yields one URL per class-path root holding the package, so a package
		// split over directories and jars is scanned in each of them.
		for (URL url : Collections.list(loader.getResources(path))) {
			List<String> fileNames = new ArrayList<>();
			if (url.getProtocol().equals("jar")) {
				JarURLConnection connection = (JarURLConnection) url.openConnection();
				// Without caches, `getJarFile` gives a JarFile of its own that the try block can
				// close without touching one shared through the URL cache.
				connection.setUseCaches(false);
				try (JarFile jar = connection.getJarFile()) {
					for (JarEntry entry : Collections.list(jar.entries())) {
						// Jar entries cover the whole archive, so only those under the package
						// prefix are kept. "jarred/Jarred.class" becomes "Jarred.class", while the
						// directory entry "jarred/" becomes an empty name that the `.class` test
						// drops.
						if (entry.getName().startsWith(path + "/")) {
							fileNames.add(entry.getName().substring(path.length() + 1));
						}
					}
				}
			} else {
				Collections.addAll(fileNames, new File(url.toURI()).list());
			}
			for (String fileName : fileNames) {
				// Classes of sub-packages are left out
				if (fileName.endsWith(".class") && !fileName.contains("/")) {
					// The six characters of ".class" are cut off, so "Jarred.class" in package
					// jarred loads "jarred.Jarred". Passing false skips static initializers, so
					// classes without the annotation run no code.
					Class<?> c = Class.forName(packageName + "." + fileName.substring(0, fileName.length() - 6), false, loader);
					ActorType actorType = c.getAnnotation(ActorType.class);
					if (actorType != null) {
						// A name registered twice makes `registerActorType` throw, as ConfigTest
						// expects, which stops the scan.
						builder.registerActorType(actorType.name(), c.asSubclass(Actor.class));
					}
				}
			}
		}
	}
}
