// Stand-in for the Bukkit API: a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** Reads the file; a missing or unreadable one gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader in = Files.newBufferedReader(file.toPath())) {
				Map<String, Object> map = new Yaml().load(in);
				if (map != null) {
					config.root = map;
				}
			} catch (IOException | RuntimeException e) {
				// Read errors print a stack trace here; Bukkit logs them at SEVERE instead.
				e.printStackTrace();
			}
		}
		return config;
	}

	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}
}
