#!/usr/bin/env bash
# Starts Apache httpd with mod_dav_svn on 127.0.0.1:PORT, serving a new repository at
# http://127.0.0.1:PORT/svn/repo (users alice and bob, password "secret"), checks out its trunk
# into DIR/wc and commits as alice: src/a.txt, src/b.txt, src/c.txt added, a.txt modified,
# c.txt deleted, b.txt replaced by a new file; then bob adds src/d.txt.
# Stop it with: apache2 -f DIR/httpd.conf -k stop
# Usage: svn-server.sh DIR PORT  (DIR must lie where www-data can enter, e.g. under mktemp -d)
set -eu
dir=$1 port=$2
PATH=$PATH:/usr/sbin
mods=/usr/lib/apache2/modules
chmod 755 "$dir"
svnadmin create "$dir/repo"
htpasswd -cb "$dir/users" alice secret 2>/dev/null
htpasswd -b "$dir/users" bob secret 2>/dev/null
if [ "$(id -u)" = 0 ]; then chown -R www-data:www-data "$dir/repo"; fi
cat >"$dir/httpd.conf" <<CONF
ServerName 127.0.0.1
Listen 127.0.0.1:$port
PidFile $dir/httpd.pid
ErrorLog $dir/error.log
DefaultRuntimeDir $dir
User www-data
Group www-data
LoadModule mpm_event_module $mods/mod_mpm_event.so
LoadModule authn_core_module $mods/mod_authn_core.so
LoadModule authn_file_module $mods/mod_authn_file.so
LoadModule authz_core_module $mods/mod_authz_core.so
LoadModule authz_user_module $mods/mod_authz_user.so
LoadModule auth_basic_module $mods/mod_auth_basic.so
LoadModule dav_module $mods/mod_dav.so
LoadModule dav_svn_module $mods/mod_dav_svn.so
<Location /svn/repo>
  DAV svn
  SVNPath $dir/repo
  AuthType Basic
  AuthName svn
  AuthUserFile $dir/users
  Require valid-user
</Location>
CONF
apache2 -f "$dir/httpd.conf" -k start
url=http://127.0.0.1:$port/svn/repo
svn_as() { user=$1; shift; svn --non-interactive --no-auth-cache --config-dir "$dir/svnconf" --username "$user" --password secret "$@"; }
svn_as alice mkdir -q -m trunk "$url/trunk"
svn_as alice checkout -q "$url/trunk" "$dir/wc"
cd "$dir/wc"
mkdir src
echo a1 >src/a.txt; echo b1 >src/b.txt; echo c1 >src/c.txt
svn_as alice add -q src
svn_as alice commit -q -m add
echo a2 >src/a.txt
svn_as alice commit -q -m modify
svn_as alice rm -q src/c.txt
svn_as alice commit -q -m delete
svn_as alice rm -q src/b.txt
echo b2 >src/b.txt
svn_as alice add -q src/b.txt
svn_as alice commit -q -m replace
echo d1 >src/d.txt
svn_as bob add -q src/d.txt
svn_as bob commit -q -m "add by bob"
