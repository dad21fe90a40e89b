// Stand-in for the Bukkit API (stubs/): a YAML file read and written through SnakeYAML, with
// dotted paths into its nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration
{
	private Map<String, Object> root = new LinkedHashMap<>();

	/** The file's contents; empty when the file is missing. */
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists())
		{
			try(Reader in = Files.newBufferedReader(file.toPath()))
			{
				Object data = new Yaml().load(in);
				if(data instanceof Map)
				{
					config.root = section((Map<?, ?>) data);
				}
			}
			catch(IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	/** Keys such as ticket ids are read back as numbers, while paths name them as text. */
	private static Map<String, Object> section(Map<?, ?> data)
	{
		Map<String, Object> section = new LinkedHashMap<>();
		data.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map ? section((Map<?, ?>) value) : value));
		return section;
	}

	public Object get(String path)
	{
		Object node = root;
		for(String key : path.split("\\."))
		{
			if(!(node instanceof Map))
			{
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for(int i = 0; i < keys.length - 1; i++)
		{
			node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		// A null value is stored here, while Bukkit removes the key.
		node.put(keys[keys.length - 1], value);
	}

	public void save(File file) throws IOException
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = Files.newBufferedWriter(file.toPath()))
		{
			new Yaml(options).dump(root, out);
		}
	}
}
