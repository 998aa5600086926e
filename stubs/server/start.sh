#!/bin/bash
# Starts the stand-in for the company's server: installs MariaDB and PHP if missing, starts
# mariadbd, rebuilds and seeds the schemas from ashizmet.sql, and serves router.php with PHP's
# built-in server on 127.0.0.1:${ASHIZMET_PORT:-8089}. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${ASHIZMET_PORT:-8089}
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo

need=()
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v php >/dev/null || need+=(php-cli)
php -m 2>/dev/null | grep -qx mysqli || need+=(php-mysql)
if [ ${#need[@]} -gt 0 ]; then
  $SUDO apt-get install -y "${need[@]}" || { $SUDO apt-get update && $SUDO apt-get install -y "${need[@]}"; }
fi

if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
  $SUDO mkdir -p /run/mysqld && $SUDO chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || $SUDO mariadb-install-db --user=mysql >/dev/null
  $SUDO bash -c 'nohup mysqld_safe --user=mysql >/tmp/ashizmet-mariadb.log 2>&1 &'
  for _ in $(seq 60); do $SUDO mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
$SUDO mariadb < ashizmet.sql

# a front started earlier by this script is replaced, so the current router.php serves
acik() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
PIDF=/tmp/ashizmet-php-$PORT.pid
if [ -f "$PIDF" ] && kill "$(cat "$PIDF")" 2>/dev/null; then
  for _ in $(seq 20); do acik || break; sleep 0.25; done
fi
if ! acik; then
  nohup php -S "127.0.0.1:$PORT" router.php >/tmp/ashizmet-php-$PORT.log 2>&1 &
  echo $! >"$PIDF"
  for _ in $(seq 30); do acik && break; sleep 0.5; done
fi
cevap=$(php -r 'echo @file_get_contents("http://127.0.0.1:'"$PORT"'/ashizmet/execsql/", false, stream_context_create(["http" => ["method" => "POST",
  "header" => "Content-Type: application/x-www-form-urlencoded", "content" => "SQL=CALL+ashizmet.mbl64_cihazbilgisi(%27910%27,%27robocihaz01%27)"]]));')
case $cevap in *PerID*) echo "ashizmet stand-in: http://127.0.0.1:$PORT/ashizmet/" ;; *) echo "ashizmet stand-in not answering: $cevap" >&2; exit 1 ;; esac
